package org.wellelia.optionfilechanger;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.wellelia.RasterFileException;
import org.wellelia.RasterFileInformation;
import org.wellelia.WorkerStatus;
import org.wellelia.helpers.DependencyChecker;

/**
 * An option: a change that replaces a raster file with a changed one when it runs.
 */
public interface OptionFileChanger extends Runnable {

    String getOptionId();

    /**
     * Orders the options of a file; options with lower ids run first.
     */
    int getId();

    void setId(int id);

    boolean isUsed();

    /** @return whether the option may be added to the file */
    boolean checkApproval(RasterFileInformation file);

    String getErrorMessage();

    /** @return how many unused options of this kind a file may hold */
    int getUsableCount();

    List<String> getInfoDependencies();

    /**
     * Sets the file the option changes, as returned by getActualFile.
     */
    void setOldRasterFile(RasterFileInformation file);

    /** @return the file the option changes */
    RasterFileInformation getActualFile();

    Element getOptionElement();

    void setOptionAttributes(Element eOption) throws IOException;

    /**
     * Writes the changed file; run calls it after checking the options before.
     */
    void write() throws IOException, JDOMException, RasterFileException;

    void setWorkerStatus(WorkerStatus workerStatus);

    void setDependencyChecker(DependencyChecker dependencer);
}
