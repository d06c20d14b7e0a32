/*
 * The contract between an image view and ImageFrame. The frame calls setImageFrame from its
 * constructor. It puts getComponent, or the view itself if that is a JComponent, on layer 0, and
 * each getChildComponents entry on the layers above. It routes drops to onDropObjects and calls
 * resizeImage with the layered pane's size on resize and refresh.
 */
package org.wellelia.view.image;

import java.awt.Dimension;
import java.io.IOException;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.wellelia.view.View;

public interface IImageView {
	public ImageComponent[] getChildComponents();

	public JComponent getComponent();

	public JComponent getDropTargetComponent();

	public ImageIcon getFrameIcon();

	public ImageFrame getImageFrame();

	public void initImage(Dimension dim) throws IOException;

	public void onDropObjects(List<Object> objectList) throws IOException;

	public void refresh(Dimension dim) throws IOException;

	public void resizeImage(Dimension dim) throws IOException;

	public void setCView(View view);

	public void setImageFrame(ImageFrame imageFrame);

	public void setTitle(String title);

	public void startView(Dimension pdim, Dimension fdim) throws IOException;

}
