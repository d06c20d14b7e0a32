package org.wellelia.connections;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.wellelia.FileObserver;
import org.wellelia.RasterFileException;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;
import org.wellelia.WorkerStatus;
import org.wellelia.helpers.AttributeTable;

/**
 * A connection: combines its source files into an output file in a file set when it runs.
 */
public interface ConnectionFileChanger extends Runnable, FileObserver {

    /**
     * Used as the element name when the connection is saved.
     */
    String getConnectionName();

    int getId();

    void setId(int id);

    boolean isUsed();

    void setUsed(boolean used);

    /** @return the ids of the infos the connection needs on every source */
    List<String> getInfoDependencies();

    List<RasterFileInformation> getSourceFileList();

    void setSourceFileList(List<RasterFileInformation> fileList);

    RasterFileInformation getOutputFile();

    void setOutputFile(RasterFileInformation file);

    RasterFileSet getOutputFileSet();

    void setOutputFileSet(RasterFileSet fileSet);

    String getOutputFileName();

    void setOutputFileName(String outputFileName);

    /** @return the connection with its sources as stored in the output file's storage */
    Element getConnectionElement();

    /**
     * Sources must be set before this, since their number is checked against the saved "file"
     * children.
     */
    void setConnectionElement(Element eCon) throws IOException;

    AttributeTable getData();

    /**
     * Runs the computation; run calls it and logs failures instead of throwing.
     */
    void write() throws IOException, JDOMException, RasterFileException;

    void setWorkerStatus(WorkerStatus workerStatus);
}
