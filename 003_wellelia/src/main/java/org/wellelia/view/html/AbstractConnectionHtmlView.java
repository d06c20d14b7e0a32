/*
 * Base class for HTML views that receive connections. It collects ConnectionFileChanger objects in
 * insertion order in a list subclasses can read, and gives null or do-nothing defaults for the
 * rest of IHtmlView. startView is left to subclasses.
 */
package org.wellelia.view.html;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;

import org.wellelia.connections.ConnectionFileChanger;

public abstract class AbstractConnectionHtmlView implements IConnectionHtmlView {
	/**
	 * A plain ArrayList, so duplicates are kept.
	 */
	protected List<ConnectionFileChanger> connectionList = new ArrayList<ConnectionFileChanger>();

	@Override
	public void addConnection(ConnectionFileChanger connection) {
		connectionList.add(connection);
	}

	@Override
	public JComponent getComponent() {
		// While this returns null, HtmlFrame.setHtmlView adds nothing for the view.
		return null;
	}

	@Override
	public JComponent getDropTargetComponent() {
		return null;
	}

	@Override
	public void onDropObjects(List<Object> objectList) {
		// Do nothing
	}

	@Override
	public void refresh(Dimension dim) {
		// Do nothing
	}

	@Override
	public void saveAsHtml(String filename) throws IOException, BadLocationException {
		// Do nothing
	}

}
