package org.wellelia.view.html;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.wellelia.connections.ConnectionFileChanger;

/**
 * The program's own HTML view of connections: a table of the data of each connection. It is
 * registered by extensions/default/extension.xml.
 */
public class ConnectionHtmlView extends AbstractConnectionHtmlView {

	private final JEditorPane editorPane = new JEditorPane("text/html", "");
	private final JScrollPane scrollPane = new JScrollPane(this.editorPane);

	@Override
	public JComponent getComponent() {
		return this.scrollPane;
	}

	@Override
	public void startView() {
		final StringBuilder html = new StringBuilder("<html><body>");
		// Each connection gets one bordered table, with rows in the order of its data.
		for (final ConnectionFileChanger iConnection : this.connectionList) {
			html.append("<table border=\"1\">");
			for (final Map.Entry<String, String> entry : iConnection.getData()) {
				html.append("<tr><td>").append(escape(entry.getKey())).append("</td><td>")
						.append(escape(entry.getValue())).append("</td></tr>");
			}
			html.append("</table><br>");
		}
		this.editorPane.setEditable(false);
		this.editorPane.setText(html.append("</body></html>").toString());
		// Moves the view back to the top after the text is replaced.
		this.editorPane.setCaretPosition(0);
	}

	/**
	 * @return the text with the characters that HTML reads as markup written as entities
	 */
	static String escape(final String text) {
		// & is replaced first so that the entities written for < are not escaped again: "a<b&c"
		// gives "a&lt;b&amp;c". A null text prints as "null".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;");
	}
}
