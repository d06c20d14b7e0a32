package org.wellelia.inforeader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.wellelia.RasterFileInformation;
import org.wellelia.WorkerStatus;
import org.wellelia.helpers.DependencyChecker;

/**
 * Reads one kind of information (an info) from a raster file and stores it as an element.
 */
public interface InfoReader extends Runnable {

    /** @return the ids of the infos this one needs */
    List<String> getDependencies();

    Element getInfoElement() throws IOException;

    String getInfoId();

    /** @return rows of a name and a value */
    Vector<Vector<String>> getInfos();

    /**
     * Reads the infos from the file and marks the reader as read.
     */
    void readInfos(RasterFileInformation file) throws FileNotFoundException, IOException;

    /**
     * Restores the state written by getInfoElement.
     */
    void setInfos(Element eInfo) throws IOException;

    RasterFileInformation getTargetFile();

    void setTargetFile(RasterFileInformation targetFile);

    boolean isRead();

    /**
     * Makes the reader run again on the next execution.
     */
    void setUnread();

    void setDependencyChecker(DependencyChecker dependencer);

    void setWorkerStatus(WorkerStatus workerStatus);
}
