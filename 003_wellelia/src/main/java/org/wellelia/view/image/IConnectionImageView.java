/*
 * An image view that takes ConnectionFileChanger objects, one at a time or as a list.
 */
package org.wellelia.view.image;

import java.util.List;

import org.wellelia.connections.ConnectionFileChanger;

public interface IConnectionImageView extends IImageView {
	public void addConnection(ConnectionFileChanger connection);

	public void addConnections(List<ConnectionFileChanger> connection);

}
