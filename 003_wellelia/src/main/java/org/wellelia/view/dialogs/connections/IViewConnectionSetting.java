package org.wellelia.view.dialogs.connections;

import java.awt.Frame;
import java.io.IOException;

import org.wellelia.connections.ConnectionFileChanger;
import org.wellelia.view.View;

/**
 * Interface for view connections
 * 
 */
public interface IViewConnectionSetting {
	
	/**
	 * Starts the view by opening it in a dialog 
	 * or by other means
	 * @throws IOException 
	 */
	public void startView() throws IOException;
	
	/**
	 * Sets the connection which should be displayed in the view
	 * @param connection
	 * @throws IOException 
	 */
	public void setConnection(ConnectionFileChanger connection) throws IOException;
	
	/**
	 * Sets the parent frame associated with the connection settings
	 * @param parentFrame
	 */
	public void setParentFrame(Frame parentFrame);
	
	/**
	 * Sets the view associated with the connection settings
	 * @param view
	 */
	public void setView(View view);

}
