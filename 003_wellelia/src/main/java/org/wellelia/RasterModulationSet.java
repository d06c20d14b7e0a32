package org.wellelia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.wellelia.connections.ConnectionFileChanger;

/**
 * This Class represents a RasterModulationSet. A RasterModulationSet is a set of RasterFiles with its own output folder, named by the name of
 * the set.
 * 
 */

public class RasterModulationSet {
    /** Contains the RasterFiles */
    private List<RasterFileInformation> fileList = new ArrayList<RasterFileInformation>();
    private ConnectionFileChanger modulation = null;
    private String name = "unnamed Set";
    private String description = "";
    private RasterFileInformation activeRasterFile = null;
    private int activeRasterFileNumber = 0;
    private String path = "";
    private String outputFilePath = "";

    private String separator = System.getProperties().getProperty("file.separator");

    /**
     * Constructor: It sets the outputfilepath and creates its folder if serialize is true.
     * 
     * @param projectPath
     *        is a string with the path, where this modulation set is saved
     * @param serialize
     */
    public RasterModulationSet(String projectPath, boolean serialize) throws IOException {
        // The path must be set before setOutputFilePath, which joins path and name; the second
        // constructor sets the name first for the same reason.
        setPath(projectPath);
        setOutputFilePath();
        if (serialize) {
            // Folder creation fails if the folder already exists.
            createOutputFilePath();
        }
    }

    /**
     * Constructor: It sets the name of this object and the outputfilepath and creates its folder if serialize is true.
     * 
     * @param projectPath
     * @param name
     * @param serialize
     */
    public RasterModulationSet(String projectPath, String name, boolean serialize) throws IOException {
        this.name = name;
        setPath(projectPath);
        setOutputFilePath();
        if (serialize) {
            createOutputFilePath();
        }
    }

    public void addRasterFile(RasterFileInformation file) {
        fileList.add(file);
        activeRasterFileNumber = fileList.size() - 1;
        activeRasterFile = fileList.get(activeRasterFileNumber);
    }

    /**
     * This method creates a folder, which is a container for the output file from the rasterFile if this rasterFile is processed in this set.
     * 
     * @throws IOException
     */
    private void createOutputFilePath() throws IOException {
        // mkdir creates only the last folder, so the project path must already exist.
        File outputDir = new File(this.outputFilePath);
        if (!outputDir.exists()) {
            if (!outputDir.mkdir()) {

                throw new IOException("Can't create Folder");
            }
        } else {

            throw new IOException("Folder:" + outputFilePath + " allready exists");
        }
        System.out.println("");
        System.out.println("---------CModulationSet-------\n" + "Create Dir:" + outputFilePath
            + "\n---------END CModulationSet-------");
    }

    public void executeModulation() throws IOException {
    }

    /**
     * Get the activeRasterFile
     * 
     * @return
     */
    public RasterFileInformation getActiveRasterFile() {
        return activeRasterFile;
    }

    public int getActiveRasterFileNumber() {
        return activeRasterFileNumber;
    }

    /**
     * This Method returns the description of this FileSet.
     * 
     * @return
     */
    public String getDescription() {
        return description;
    }

    public List<RasterFileInformation> getFileList() {
        return fileList;
    }

    public ConnectionFileChanger getModulation() {
        return modulation;
    }

    /**
     * This Method returns the name of the set.<br>
     * This String is also the name of the output folder.
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * This method returns the outputpath of all files
     * 
     * @return String
     */
    public String getOutputFilePath() {
        return outputFilePath;
    }

    /**
     * This method returns the path, where this set is saved
     * 
     * @return
     */
    public String getPath() {
        return path;
    }

    public RasterFileInformation getRasterFile(int index) {
        return fileList.get(index);
    }

    /**
     * Removes the file at the active position.
     */
    public boolean removeRasterFileFromSet() {
        return removeRasterFileFromSet(activeRasterFileNumber);
    }

    public boolean removeRasterFileFromSet(int index) {
        if (index >= 0 && index < fileList.size()) {
            if (fileList.size() <= 0) {
                return false;
            }

            fileList.remove(index);

            // Removing the active file makes the first file active, or none when the list is now
            // empty.
            if (index == activeRasterFileNumber) {
                if (fileList.isEmpty()) {
                    activeRasterFile = null;
                    activeRasterFileNumber = 0;
                } else {
                    activeRasterFileNumber = 0;
                    activeRasterFile = fileList.get(activeRasterFileNumber);
                }
            } else if (index < activeRasterFileNumber) {
                // Removing a file before the active one shifts its position down by one, so the
                // same file stays active.
                activeRasterFileNumber--;
            }
            // else nothing to change
            return true;
        } else {
            // error no valid index;
            return false;
        }
    }

    /**
     * This method sets the activeRasterFile to the new one given from the parameter.
     * 
     * @param index
     *        the selected index
     */
    public void setActiveRasterFile(int index) {
        // The index is not checked; an out-of-range value throws after the number has already been
        // changed.
        activeRasterFileNumber = index;
        activeRasterFile = fileList.get(index);
    }

    /**
     * This Method sets a new description of the set.
     * 
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setModulation(ConnectionFileChanger modulation) {
        this.modulation = modulation;
    }

    /**
     * This Method sets the name of the set.
     * 
     * @param name
     */
    public void setName(String name) {
        // outputFilePath is not recomputed, so it keeps the name given at construction.
        this.name = name;
    }

    /**
     * This Method sets the OutputFilePath to the correct value.
     */
    private void setOutputFilePath() {
        // No trailing separator: path "/p/" and name "S" give "/p/S".
        outputFilePath = path + name;
    }

    /**
     * This method sets the path, ending with a file separator
     * 
     * @param path
     */
    public void setPath(String path) {
        // Makes sure the path ends with exactly the separator appended here, for example "/p"
        // becomes "/p/".
        if (path.endsWith(separator)) {
            this.path = path;
        } else {
            this.path = path + separator;
        }
    }
}
