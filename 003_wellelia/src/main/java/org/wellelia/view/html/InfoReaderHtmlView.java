/*
 * Shows info readers as one HTML page in a read-only editor pane. Readers are only collected when
 * added. startView and refresh rebuild the whole page from the readers held at that moment. Each
 * reader gives a heading with its id, marked when it has not run, followed by a table of its info
 * rows.
 */
package org.wellelia.view.html;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.wellelia.inforeader.InfoReader;

/**
 * The program's own HTML view of info readers: a table of the infos of each reader. It is
 * registered by extensions/default/extension.xml.
 */
public class InfoReaderHtmlView implements IInfoReaderHtmlView {

	/**
	 * Readers are kept in the order they were added, and duplicates are not merged.
	 */
	private final List<InfoReader> infoReaders = new ArrayList<InfoReader>();
	private final JEditorPane editorPane = new JEditorPane("text/html", "");
	private final JScrollPane scrollPane = new JScrollPane(this.editorPane);

	@Override
	public void addInfoReader(final InfoReader infoReader) throws IOException {
		this.infoReaders.add(infoReader);
	}

	@Override
	public void addInfoReader(final List<InfoReader> infoReaders) throws IOException {
		this.infoReaders.addAll(infoReaders);
	}

	@Override
	public JComponent getComponent() {
		return this.scrollPane;
	}

	@Override
	public JComponent getDropTargetComponent() {
		return null;
	}

	@Override
	public void onDropObjects(final List<Object> objectList) throws IOException {
	}

	@Override
	public void refresh(final Dimension dim) throws IOException {
		// The size is not used, and the page is rebuilt from the current readers.
		this.startView();
	}

	@Override
	public void saveAsHtml(final String filename) {
	}

	@Override
	public void startView() throws IOException {
		final StringBuilder html = new StringBuilder("<html><body>");
		for (final InfoReader iReader : this.infoReaders) {
			html.append("<h3>").append(iReader.getInfoId()).append(iReader.isRead() ? "" : " (not executed)")
					.append("</h3><table border=\"1\">");
			for (final Vector<String> row : iReader.getInfos()) {
				html.append("<tr>");
				for (final String cell : row) {
					// Cells are escaped, so a value holding & or < shows as text and not as
					// markup.
					html.append("<td>").append(ConnectionHtmlView.escape(cell)).append("</td>");
				}
				html.append("</tr>");
			}
			html.append("</table>");
		}
		this.editorPane.setEditable(false);
		this.editorPane.setText(html.append("</body></html>").toString());
		// Resets the caret to the start so the pane shows the top of the new page.
		this.editorPane.setCaretPosition(0);
	}
}
