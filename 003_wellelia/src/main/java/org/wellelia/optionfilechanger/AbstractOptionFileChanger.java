/*
 * Base for the options that replace a raster file with a changed copy. It caps how many unused
 * options of one kind a file may hold and carries the option's id and used flag to and from an XML
 * element. A helper reads the infos the option depends on. run checks with the dependency checker
 * that no earlier option failed, then calls the subclass's write and updates the file's storage.
 * It then reports the end, or any error, to the worker status and the checker. The saveRasterFile
 * helper moves the temporary result into the output name and swaps it into the file's set.
 */
package org.wellelia.optionfilechanger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.wellelia.ErrorLogger;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;
import org.wellelia.WorkerStatus;
import org.wellelia.helpers.DependencyChecker;
import org.wellelia.inforeader.InfoManager;

/**
 * Base of the options. Running an option waits for the options with lower ids, writes the changed
 * file and stores the option as used.
 */
public abstract class AbstractOptionFileChanger implements OptionFileChanger {

    /**
     * Running order among options: the dependency checker is asked whether an option before this
     * one failed.
     */
    protected int id = 0;
    protected boolean used = false;
    protected WorkerStatus workerStatus;
    protected float processStatus = 0.0f;
    protected DependencyChecker dependencer;
    /**
     * File the option changes; it is returned by getActualFile and read again at the start of run.
     */
    private RasterFileInformation oldRasterFile;
    /**
     * Empty until checkApproval rejects; it holds the text of the last rejection.
     */
    private String errorMessage = "";

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean isUsed() {
        return used;
    }

    @Override
    public boolean checkApproval(RasterFileInformation file) {
        // Counts the unused options of this kind already on the file. With a usable count of 1, a
        // single unused one is enough to reject another.
        int unused = 0;
        for (OptionFileChanger iOption : file.getOptions(getOptionId())) {
            if (!iOption.isUsed()) {
                unused++;
            }
        }
        if (unused >= getUsableCount()) {
            errorMessage = "Option " + getOptionId() + " can be added only " + getUsableCount()
                    + " time(s) before it runs";
            return false;
        }
        return true;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public List<String> getInfoDependencies() {
        return new ArrayList<String>();
    }

    @Override
    public void setOldRasterFile(RasterFileInformation file) {
        oldRasterFile = file;
    }

    @Override
    public RasterFileInformation getActualFile() {
        return oldRasterFile;
    }

    @Override
    public Element getOptionElement() {
        Element eOption = new Element(getOptionId());
        eOption.setAttribute("id", Integer.toString(id));
        eOption.setAttribute("used", Boolean.toString(used));
        return eOption;
    }

    @Override
    public void setOptionAttributes(Element eOption) throws IOException {
        try {
            // A non-numeric or missing id becomes an IOException naming the option.
            id = Integer.parseInt(eOption.getAttributeValue("id"));
        } catch (NumberFormatException e) {
            throw new IOException("Option " + getOptionId() + ": wrong id", e);
        }
        // A missing "used" attribute parses as false.
        used = Boolean.parseBoolean(eOption.getAttributeValue("used"));
    }

    @Override
    public void setWorkerStatus(WorkerStatus workerStatus) {
        this.workerStatus = workerStatus;
    }

    @Override
    public void setDependencyChecker(DependencyChecker dependencer) {
        this.dependencer = dependencer;
    }

    /**
     * @return the path of a temporary file beside the file's output
     */
    protected String getTemporaryFileName(RasterFileInformation file) {
        // Directory and name are joined directly, so "TMP" ends up as a prefix of the file name
        // when the path ends with a separator.
        return file.getAbsoluteOutputFilePath() + "TMP" + file.getOutputFileName();
    }

    /**
     * Adds the infos this option needs to the file and reads those not read yet.
     */
    protected void solveDependencies(RasterFileInformation file) throws IOException {
        if (workerStatus != null) {
            workerStatus.startPause("Resolve Dependencies");
        }
        InfoManager manager = new InfoManager();
        for (String iInfo : getInfoDependencies()) {
            // Every reader is added to the file before any is executed, so dependencies among them
            // can be found when executeInfos runs.
            file.addInfoReader(manager.getInfoReader(iInfo), true);
        }
        // Executed without a worker status list; progress here shows only as the pause set above.
        file.executeInfos(getInfoDependencies(), null);
    }

    /**
     * The changed temporary file becomes the file's output in its set: it takes the output name
     * (replacing an output written before) and the set's place of the old file. A source outside
     * the set stays untouched.
     */
    protected void saveRasterFile(RasterFileInformation tmpFile, RasterFileInformation actualFile) throws IOException {
        File output = new File(actualFile.getAbsoluteOutputFilePath() + actualFile.getOutputFileName());
        // Only a hard copy has its file deleted before the rename. A failed delete stops the save
        // before anything has moved.
        if (actualFile.isHardCopy() && !actualFile.getFileRef().delete()) {
            throw new IOException("Can't replace " + output);
        }
        // Renaming gives the temporary file the output name. A failed rename leaves the temporary
        // file under its old path.
        if (!tmpFile.renameTo(output)) {
            throw new IOException("Can't rename " + tmpFile.getAbsolutePath() + " to " + output);
        }
        // The target is set before the set swaps the file, so the swap can find the new file on
        // actualFile.
        actualFile.setTargetRasterFile(tmpFile);
        ((RasterFileSet) actualFile.getParentModule()).replaceRasterFileWithTarget(actualFile, this);
    }

    @Override
    public void run() {
        try {
            if (workerStatus != null) {
                workerStatus.startProcess();
                workerStatus.setProgressName(getOptionId());
            }
            // A true answer means an earlier option failed; this option then fails too, without
            // writing.
            if (dependencer != null && dependencer.checkOptionPriority(this)) {
                throw new IOException("Option " + getOptionId() + " " + id + ": an option before failed");
            }
            // Captured before write, so the storage updated afterwards belongs to the file this
            // option was set on.
            RasterFileInformation file = getActualFile();
            write();
            file.getRasterFileInformationStorage().refreshOptionFileChanger(this);
            if (workerStatus != null) {
                workerStatus.endProgress();
            }
            if (dependencer != null) {
                dependencer.endRunnable(this);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logError(getClass().toString(), "run", getOptionId(), e);
            if (workerStatus != null) {
                workerStatus.errorProcess(e);
            }
            if (dependencer != null) {
                dependencer.errorRunnable(this);
            }
        }
    }
}
