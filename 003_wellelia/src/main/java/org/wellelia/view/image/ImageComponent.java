package org.wellelia.view.image;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * A part that an image view lays over its image, for example a legend; ImageFrame puts its
 * component in a layer above the view and sizes and refreshes it with the pane.
 */
public interface ImageComponent {

	public JComponent getComponent();

	/**
	 * Called with the pane's size, since ImageFrame sizes the layer along with the pane.
	 */
	public void resizeImage(Dimension dim) throws IOException;

	public void refresh(Dimension dim) throws IOException;
}
