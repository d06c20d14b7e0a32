/*
 * Contract for a settings dialog tied to an InfoReader, giving setters for the reader and parent
 * frame plus startView.
 */
package org.wellelia.view.dialogs.infoReader;

import java.awt.Frame;
import java.io.IOException;

import org.wellelia.inforeader.InfoReader;

public interface IViewInfoReaderSetting {

    void setInfoReader(InfoReader reader) throws IOException;

    void setParentFrame(Frame parent);

    void startView() throws IOException;

}
