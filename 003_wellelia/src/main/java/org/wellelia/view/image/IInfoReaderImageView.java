/*
 * An image view fed with InfoReader objects, singly or as a list.
 */
package org.wellelia.view.image;

import java.util.List;

import org.wellelia.inforeader.InfoReader;

public interface IInfoReaderImageView extends IImageView {
	public void addInfoReader(InfoReader infoReader);

	public void addInfoReader(List<InfoReader> infoReaders);
}
