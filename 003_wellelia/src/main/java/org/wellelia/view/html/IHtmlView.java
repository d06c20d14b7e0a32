/*
 * The contract for an HTML view shown in HtmlFrame. It supplies the display component and the
 * drop-receiving component, handles dropped objects, refreshes to a size, saves to an HTML file,
 * and starts up.
 */
package org.wellelia.view.html;

import java.awt.Dimension;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;

public interface IHtmlView {
	public JComponent getComponent();

	public JComponent getDropTargetComponent();

	public void onDropObjects(List<Object> objectList) throws IOException;

	public void refresh(Dimension dim) throws IOException;

	public void saveAsHtml(String filename) throws IOException, BadLocationException;

	public void startView() throws IOException;
}
