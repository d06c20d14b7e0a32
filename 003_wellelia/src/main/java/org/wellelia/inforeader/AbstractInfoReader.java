/*
 * Base for the readers that compute one kind of info from a raster file. A caller sets the target
 * file, and optionally a worker status and a dependency checker, before run is invoked. run calls
 * the subclass's readInfos on the target file, then hands this reader to the file's info storage
 * and reports the end to the status and the checker. Any exception is logged and reported to both
 * as an error instead.
 */
package org.wellelia.inforeader;

import java.util.ArrayList;
import java.util.List;

import org.wellelia.ErrorLogger;
import org.wellelia.RasterFileInformation;
import org.wellelia.WorkerStatus;
import org.wellelia.helpers.DependencyChecker;

/**
 * Base of the info readers. Running a reader reads its infos from the target file, stores them in
 * the file's storage and reports to the dependency checker.
 */
public abstract class AbstractInfoReader implements InfoReader {

    /**
     * File that run reads from; it must be set before run, or the call to readInfos receives null.
     */
    protected RasterFileInformation targetFile;
    protected WorkerStatus workerStatus;
    protected DependencyChecker dependencer;
    /**
     * Set by subclasses at the end of a successful readInfos and cleared by setUnread; the readers
     * that need this info check it.
     */
    protected boolean read = false;
    protected float processStatus = 0.0f;

    @Override
    public List<String> getDependencies() {
        // A fresh empty list on each call: a reader with no dependencies needs no other info read
        // first.
        return new ArrayList<String>();
    }

    @Override
    public RasterFileInformation getTargetFile() {
        return targetFile;
    }

    @Override
    public void setTargetFile(RasterFileInformation targetFile) {
        this.targetFile = targetFile;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    @Override
    public void setUnread() {
        read = false;
    }

    @Override
    public void setDependencyChecker(DependencyChecker dependencer) {
        this.dependencer = dependencer;
    }

    @Override
    public void setWorkerStatus(WorkerStatus workerStatus) {
        this.workerStatus = workerStatus;
    }

    @Override
    public void run() {
        // Storage refresh, status end and checker end happen only after readInfos returns
        // normally. Both the success path and the catch path report to the checker, so it learns
        // of the end either way.
        try {
            readInfos(targetFile);
            targetFile.getRasterFileInformationStorage().refreshInfoReader(this);
            if (workerStatus != null) {
                workerStatus.endProgress();
            }
            if (dependencer != null) {
                dependencer.endRunnable(this);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logError(getClass().toString(), "run", getInfoId(), e);
            if (workerStatus != null) {
                workerStatus.errorProcess(e);
            }
            if (dependencer != null) {
                dependencer.errorRunnable(this);
            }
        }
    }

    @Override
    public String toString() {
        // Capitalises only the first letter of the id, e.g. "countValues" becomes "CountValues".
        return getInfoId().substring(0, 1).toUpperCase() + getInfoId().substring(1);
    }
}
