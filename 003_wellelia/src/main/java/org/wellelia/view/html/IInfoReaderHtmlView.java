/*
 * An HTML view fed with InfoReader objects, singly or as a list. Both forms may throw IOException.
 */
package org.wellelia.view.html;

import java.io.IOException;
import java.util.List;

import org.wellelia.inforeader.InfoReader;

public interface IInfoReaderHtmlView extends IHtmlView {
	public void addInfoReader(InfoReader infoReader) throws IOException;

	public void addInfoReader(List<InfoReader> infoReaders) throws IOException;
}
