/*
 * An image view fed with RasterFileInformation objects. addrasterFileinformation takes a list, and
 * addRasterFileInformation takes one object.
 */
package org.wellelia.view.image;

import java.util.List;

import org.wellelia.RasterFileInformation;

public interface IRasterFileImageView extends IImageView {

	public void addrasterFileinformation(List<RasterFileInformation> rasterFileInformations);

	public void addRasterFileInformation(RasterFileInformation rasterFileInformation);
}
