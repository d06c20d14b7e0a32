/*
 * An HTML view fed with RasterFileInformation objects, one at a time or as a list.
 */
package org.wellelia.view.html;

import java.util.List;

import org.wellelia.RasterFileInformation;

public interface IRasterFileHtmlView extends IHtmlView {
	public void addRasterFile(RasterFileInformation rasterFile);

	public void addRasterFiles(List<RasterFileInformation> rasterFiles);

}
