/*
 * Draws a raster file into a ViewImageDraw component, which is itself the view's component. Files
 * are collected by the add methods, but initImage draws only the first one, at the size it is
 * given. refresh redraws and then rescales. resizeImage sets the component's bounds and scales the
 * image, and it skips sizes that are not positive. The view adds no overlay components to its
 * frame.
 */
package org.wellelia.view.image;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.wellelia.RasterFileInformation;
import org.wellelia.helpers.ViewImageDraw;

/**
 * The program's own image view of a raster file: the file drawn in the classes of its Jenks breaks
 * with their legend, scaled to the frame. It is registered by extensions/default/extension.xml.
 */
public class RasterFileImageView extends AbstractImageView implements IRasterFileImageView {

	/**
	 * initImage reads index 0, so at least one file must be added before the view starts or
	 * refreshes.
	 */
	private final List<RasterFileInformation> rasterFiles = new ArrayList<RasterFileInformation>();
	private final ViewImageDraw imageDraw = new ViewImageDraw();
	private ImageFrame imageFrame;

	@Override
	public void addrasterFileinformation(final List<RasterFileInformation> rasterFileInformations) {
		this.rasterFiles.addAll(rasterFileInformations);
	}

	@Override
	public void addRasterFileInformation(final RasterFileInformation rasterFileInformation) {
		this.rasterFiles.add(rasterFileInformation);
	}

	@Override
	public ImageComponent[] getChildComponents() {
		// An empty array, so the frame lays nothing over this image.
		return new ImageComponent[0];
	}

	@Override
	public JComponent getComponent() {
		return this.imageDraw;
	}

	@Override
	public JComponent getDropTargetComponent() {
		return null;
	}

	@Override
	public ImageIcon getFrameIcon() {
		return null;
	}

	@Override
	public ImageFrame getImageFrame() {
		return this.imageFrame;
	}

	@Override
	public void initImage(final Dimension dim) throws IOException {
		// Only the first collected file is drawn.
		this.imageDraw.createNewImage3(this.rasterFiles.get(0), dim);
	}

	@Override
	public void onDropObjects(final List<Object> objectList) throws IOException {
	}

	@Override
	public void refresh(final Dimension dim) throws IOException {
		// The image is built first and then scaled, because scaling works on the image drawn here.
		this.initImage(dim);
		this.resizeImage(dim);
	}

	@Override
	public void resizeImage(final Dimension dim) throws IOException {
		// the frame's pane has no size until the frame is sized
		if (dim.width <= 0 || dim.height <= 0) {
			return;
		}
		this.imageDraw.setBounds(0, 0, dim.width, dim.height);
		this.imageDraw.scaleImage(dim.width, dim.height);
	}

	@Override
	public void setImageFrame(final ImageFrame imageFrame) {
		this.imageFrame = imageFrame;
	}

	@Override
	public void startView(final Dimension pdim, final Dimension fdim) throws IOException {
		// The first image is drawn at the pane size. Scaling waits for a resizeImage call with a
		// positive size.
		this.initImage(pdim);
	}
}
