/*
 * An HTML view that also accepts ConnectionFileChanger objects one at a time.
 */
package org.wellelia.view.html;

import org.wellelia.connections.ConnectionFileChanger;

public interface IConnectionHtmlView extends IHtmlView {
	public void addConnection(ConnectionFileChanger connection);
}
