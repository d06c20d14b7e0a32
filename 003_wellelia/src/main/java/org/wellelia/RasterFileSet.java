package org.wellelia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.wellelia.XMLProperties.XmlFileSetProperties;
import org.wellelia.helpers.SystemSpec;
import org.wellelia.optionfilechanger.EOption;
import org.wellelia.optionfilechanger.OptionFileChanger;
import org.wellelia.optionfilechanger.OptionManager;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * This class represents a RasterFileSet. A RasterFileSet is a set of RasterFiles from one extension. RasterFileSets have a standard output-path
 * and every new RasterFile added to a RasterFileSet get this outputfilepath.<br>
 * In the standard extension for the RasterFileSet process the outputfiles are saved in the standard outputfilepath. So you get an folder structure
 * of how the processes are called. (These folder was named by the name of the RasterFileSet)
 * 
 */
public class RasterFileSet implements ParentModule {
    /**
     * Inner, non-static exception, so it can only be created through an existing RasterFileSet
     * instance; the list it carries is kept as passed, not copied.
     */
    public class RenameErrorException extends IOException {
        private static final long serialVersionUID = 889643985275723795L;
        private List<Object> errorList = null;

        public RenameErrorException(List<Object> errorList) {
            this.errorList = errorList;
        }

        public List<Object> getErrorList() {
            return errorList;
        }
    }

    private String name = "unnamed FileSet";
    private String description = "";
    private RasterFileInformation activeRasterFile;
    private XmlFileSetProperties fileSetProperties;
    private int activeNumRasterFile = 0;
    /** Contains the RasterFiles */
    private List<RasterFileInformation> fileList = new ArrayList<RasterFileInformation>();

    private List<RasterFileSet> childSets = new ArrayList<RasterFileSet>();
    private List<FileSetListener> fileSetListener = new ArrayList<FileSetListener>();
    private RasterFileSet activeFileSet = null;
    private int activeFileSetNum = -1;

    private ParentModule parent;

    /**
     * Platform separator read once per instance; every path built in this class ends its folder
     * parts with it.
     */
    String separator = System.getProperties().getProperty("file.separator");

    /**
     * This method creates a new RasterFileSet.
     * 
     * @throws RasterFileSetException
     * @throws IOException
     * @throws RasterFileException
     * 
     */
    public RasterFileSet(ParentModule parent, String name, ConnectionDependencies conDep, WorkerStatus wStatus) throws IOException,
        JDOMException, RasterFileException {
        // Parent and name have to be set before exists() runs, because exists() builds its path
        // from parent.getFullPath() and getName().
        this.parent = parent;
        this.name = name;
        // An existing FileSetSettings.xml means the set is reopened from disk; otherwise its
        // folders are created fresh.
        if (exists()) {
            fileSetProperties = new XmlFileSetProperties(this);
            addFileSetListener(fileSetProperties);
            for (Object eFile : fileSetProperties.getRasterFileList()) {
                String eName = ((Element) eFile).getAttributeValue("name");
                String ePath = ((Element) eFile).getAttributeValue("path");
                Element outputName = ((Element) eFile).getChild("outputName");
                // Every stored raster file element must have an outputName child, or getText is
                // called on null.
                String sOutputName = outputName.getText();
                // A stored path attribute is joined directly to the name, so it must already end
                // with a separator; without it the file is taken from this set's own folder.
                if (ePath != null) {
                    // Serialize is false because the entry is already in the settings file and
                    // would otherwise be written twice.
                    addRasterFile(ePath + eName, sOutputName, false, conDep, wStatus);
                } else {
                    addRasterFile(getFullPath() + eName, sOutputName, false, conDep, wStatus);
                }
            }
            for (Object eFile : fileSetProperties.getRasterFileSetList()) {
                String eName = ((Element) eFile).getAttributeValue("name");
                // Each reloaded child becomes the active child in turn, so after loading the last
                // listed child is active.
                addChildSet(getPath() + getName(), eName, false, conDep, wStatus);
            }
        } else {
            // Throws a RasterFileSetException if the folder is already there without a settings
            // file.
            createFileSetDir();
            fileSetProperties = new XmlFileSetProperties(this);
            addFileSetListener(fileSetProperties);
        }
    }

    /**
     * Adds a child set with the given name. If a child set with this name already exists, that set is returned; otherwise a new one is
     * created and becomes the active child set.
     * 
     * @param parentSetPath
     * @param name
     * @param serialize
     * @return the existing or newly created child set
     * @throws IOException
     * @throws JDOMException
     * @throws RasterFileException
     */
    public RasterFileSet addChildSet(String parentSetPath, String name, boolean serialize, ConnectionDependencies conDep,
        WorkerStatus wStatus) throws IOException, JDOMException, RasterFileException {

        // --- return an existing Child FileSet with the same name
        for (RasterFileSet iSet : childSets) {
            // Names are compared case-sensitively; an existing set is returned without changing
            // which child is active.
            if (iSet.getName().equals(name)) {
                return iSet;
            }
        }
        // The FileSets folder must exist before the child creates its own folder inside it, since
        // mkdir only creates the last path element; a false result here (folder already there) is
        // ignored.
        createChildFileSetDir(getPath() + getName());
        // create now a new Child FileSet
        RasterFileSet tmpSet = new RasterFileSet(this, name, conDep, wStatus);
        // add now the new FileSet
        childSets.add(tmpSet);
        tmpSet.setParentModule(this);
        // Only newly created sets are written to the settings file; sets loaded from it pass
        // false.
        if (serialize) {
            fileSetProperties.addChildSet(tmpSet);
        }

        // --- change the active RasterFileSet to the new added RasterFileSet
        setActiveFileSet(childSets.size() - 1);

        // Returned after becoming the active child at index size() - 1.
        return tmpSet;
    }

    public void addFileSetListener(FileSetListener listener) {
        fileSetListener.add(listener);
    }

    /**
     * This method adds a new RasterFile to this RasterFileSet.<br>
     * There is no special check if there are files with the same name. So you can`t refer to a file with a special name.
     * 
     * @param file
     *            the raster file to add
     * @throws IOException
     */
    public synchronized void addRasterFile(RasterFileInformation file, boolean serialize) throws IOException {
        String tmpPath = file.getAbsoluteOutputFilePath();
        // Both forms of the set folder path, with and without trailing separator, count as already
        // correct, so only files pointing elsewhere are moved to this set's folder.
        if (!(tmpPath.equals(getPath() + name) || tmpPath.equals(getPath() + name + separator))) {
            file.changeOutputFilePath(getPath() + name);
        }
        file.setParentModule(this);
        fileList.add(file);
        // The file just added always becomes the active one.
        activeNumRasterFile = fileList.size() - 1;
        activeRasterFile = file;
        if (serialize) {
            fileSetProperties.addRasterFile(file);
        }
    }

    /**
     * This Method adds a new {@link RasterFileInformation} to the system. The {@link RasterFileInformation} is set in the activeFile list
     * 
     * @throws RasterFileException
     */
    public void addRasterFile(String fullName, String outputFileName, boolean serialize, ConnectionDependencies conDep,
        WorkerStatus wStatus) throws IOException, JDOMException, RasterFileException {
        RasterFileInformation newRasterFile = new RasterFileInformation(this, outputFileName, fullName, conDep);
        if (conDep != null) {
            // The new file is also registered in the shared connection list when one is given.
            conDep.rasterFileList.add(newRasterFile);
        }
        newRasterFile.setParentModule(this);
        fileList.add(newRasterFile);
        if (wStatus != null) {
            // Progress moves forward by one step size per loaded file.
            wStatus.refreshPercentage(wStatus.getProgress() + wStatus.getStepSize());
            wStatus.setProgressName("Load file " + newRasterFile.getName());
        }
        activeNumRasterFile = fileList.size() - 1;
        activeRasterFile = fileList.get(activeNumRasterFile);
        if (serialize) {
            fileSetProperties.addRasterFile(newRasterFile);
        }
    }

    /**
     * This Method adds a new {@link RasterFileInformation} to the system. The {@link RasterFileInformation} is set in the activeFile list
     * 
     * @throws RasterFileException
     */
    public void addRasterFile(String fullName, String outputFileName, OptionFileChanger option, boolean serialize) throws IOException,
        RasterFileException {
        RasterFileInformation newRasterFile = new RasterFileInformation(this, outputFileName, fullName, option, null);
        newRasterFile.setParentModule(this);
        fileList.add(newRasterFile);
        activeNumRasterFile = fileList.size() - 1;
        activeRasterFile = fileList.get(activeNumRasterFile);
        if (serialize) {
            fileSetProperties.addRasterFile(newRasterFile);
        }
    }

    /**
     * This method add a file to the according to the index.
     * 
     * @param file
     * @param serialize
     * @param index
     * @throws IOException
     */
    public void addRasterFileAt(RasterFileInformation file, boolean serialize, int index) throws IOException {
        String tmpPath = file.getAbsoluteOutputFilePath();
        // Same output path rule as in addRasterFile.
        if (!(tmpPath.equals(getPath() + name) || tmpPath.equals(getPath() + name + separator))) {
            file.changeOutputFilePath(getPath() + name);
        }
        file.setParentModule(this);
        // Index must lie in 0..size(); files from that index on shift one place up and the
        // inserted file becomes active.
        fileList.add(index, file);
        activeNumRasterFile = index;
        activeRasterFile = file;
        if (serialize) {
            fileSetProperties.addRasterFile(file);
        }
    }

    /**
     * In this Method the list of names of the rasterfiles are added to this rasterfileset.
     * 
     * @param fullNameList
     * @param outputNameList
     * @param option
     * @param serialize
     * @throws JDOMException
     */
    public void addRasterFileNameList(List<String> fullNameList, List<String> outputNameList, EOption option, boolean serialize)
        throws JDOMException, IOException {
        OptionManager tmpOptionManager = new OptionManager();
        // outputNameList must have at least as many entries as fullNameList; entries are paired by
        // position.
        int list_size = fullNameList.size();
        for (int i = 0; i < list_size; i++) {
            try {
                if (option != null) {
                    // getFileChanger is called once per file rather than once for the whole list.
                    addRasterFile(fullNameList.get(i), outputNameList.get(i), tmpOptionManager.getFileChanger(option), serialize);
                } else {
                    addRasterFile(fullNameList.get(i), outputNameList.get(i), null, serialize);
                }
            } catch (RasterFileException e) {
                // A file that fails to load is reported and skipped; the rest of the list is still
                // added.
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing.
     * 
     * @param name_list
     * @param option
     */
    public void addRasterFileNameList(String name_list, OptionFileChanger option) {

    }

    /**
     * Resets this set and all children in memory only; nothing on disk or in the settings file is
     * touched.
     */
    public void closeIter() {
        if (activeFileSet != null) {
            activeFileSet = null;
        }
        activeFileSetNum = -1;
        if (activeRasterFile != null) {
            activeRasterFile = null;
        }
        // Set to -1 here, while a fresh set starts with 0.
        activeNumRasterFile = -1;
        if (!fileList.isEmpty()) {
            for (RasterFileInformation iFile : fileList) {
                // Raster files may also have been registered as listeners; they are dropped so no
                // events reach closed files.
                fileSetListener.remove(iFile);
            }
            fileList.clear();
        }
        for (RasterFileSet iChildSet : childSets) {
            // Children are closed before the list is cleared, otherwise they could no longer be
            // reached.
            iChildSet.closeIter();
        }
        if (!childSets.isEmpty()) {
            childSets.clear();
        }
    }

    /**
     * This Method creates the "FileSets" folder below the given path, which holds the child sets.
     * 
     * @return true if the folder was created, false if it already exists or can't be created
     * @throws IOException
     */
    private boolean createChildFileSetDir(String path) throws IOException {
        String mPath = path;
        // The given path may come with or without a trailing separator.
        if (!path.endsWith(separator)) {
            mPath = mPath + separator;
        }
        mPath = mPath + "FileSets";
        File childFileSetFolder = new File(mPath);
        // A false result does not tell whether the folder already existed or could not be created.
        if (childFileSetFolder.exists()) {
            return false;
        }
        if (!childFileSetFolder.mkdir()) {
            return false;
        }
        return true;
    }

    /**
     * This Method creates the standard output folder. This operation is only done one time (while a RasterFileSet is created and this RasterFileSet
     * doesn`t exist in the first).
     * 
     * @throws IOException
     */
    private void createFileSetDir() throws IOException {
        // create standard output folder
        File setDir = new File(getPath() + name);
        // A distinct cause code lets callers tell an already existing folder apart from other
        // IOExceptions.
        if (setDir.exists()) {
            RasterFileSetException rfe = new RasterFileSetException("Folder: " + getPath() + name + " allready exists.",
                RasterFileSetException.CREATE_DIR_WHILE_OPEN_PROJECT);
            rfe.setRasterFilePath(getPath() + name);
            throw rfe;
        }
        if (!setDir.mkdir()) {
            throw new IOException("Can't create Folder");
        }
        // The infos folder is created inside the set folder, so the set folder has to be made
        // first.
        File setInfoDir = new File(getPath() + name + System.getProperties().getProperty("file.separator") + "infos");
        if (setInfoDir.exists()) {
            throw new IOException("Folder: " + setInfoDir.getPath() + setInfoDir.getName() + " allready exists.");
        }
        if (!setInfoDir.mkdir()) {
            throw new IOException("Can't create Folder");
        }
    }

    /**
     * Deletes bottom-up because File.delete only removes empty folders: files, then child sets,
     * then the settings file, then infos, FileSets and finally the set folder. The first failure
     * throws and leaves the rest in place.
     */
    public void delete() throws IOException {
        for (RasterFileInformation iFile : fileList) {
            fileSetProperties.removeFile(iFile);
            // Only a file whose source path is its own output path in this set is deleted; any
            // other file only loses its link.
            if (iFile.getAbsolutePath().equals(iFile.getAbsoluteOutputFilePath() + iFile.getOutputFileName())
                && iFile.exists()) {
                if (!iFile.delete()) {
                    throw new IOException("Error deleting File " + iFile.getName());
                }
            } else {
                if (!iFile.deleteLink()) {
                    throw new IOException("Error deleting File Link " + iFile.getName());
                }
            }
        }
        fileList.clear();
        for (RasterFileSet iSet : childSets) {
            iSet.delete();
            fileSetProperties.removeFileSet(iSet);
        }
        childSets.clear();
        // The settings object stops listening before its file is deleted.
        fileSetListener.remove(fileSetProperties);
        if (!fileSetProperties.delete()) {
            throw new IOException("Error deleting FileSetXML for " + getPath() + getName());
        }
        File infoFolder = new File(getPath() + getName() + separator + "infos");
        if (infoFolder.exists()) {
            if (!infoFolder.delete()) {
                throw new IOException("Error deleting folder " + getPath() + getName() + separator + "infos");
            }
        }
        File childSetsFolder = new File(getPath() + getName() + separator + "FileSets");
        if (childSetsFolder.exists()) {
            if (!childSetsFolder.delete()) {
                throw new IOException("Error deleting folder " + getPath() + getName() + separator + "FileSets");
            }
        }
        File fsFolder = new File(getPath() + getName());
        if (fsFolder.exists()) {
            if (!fsFolder.delete()) {
                throw new IOException("Error deleting folder " + getPath() + getName());
            }
        }
    }

    /**
     * This Method checks if the settings file of this fileset allready exists.
     * 
     * @return true if the settings file exists
     */
    public boolean exists() {
        // A set counts as existing only when its settings file exists; the folder alone is not
        // enough.
        return new File(getPath() + getName() + separator + "FileSetSettings.xml").exists();
    }

    @Override
    public void fireChildFileSetRenamed(RasterFileSet fileSet, String oldName, String newName) throws IOException {
        // Listeners must not add or remove listeners while being notified, since that would break
        // the iteration.
        for (FileSetListener iListener : fileSetListener) {
            iListener.childFileSetRenamed(fileSet, oldName, newName);
        }
    }

    public void fireChildRasterFileOutputNameChanged(RasterFileInformation file, String oldOutputFile, String newNameTmp) throws IOException {
        for (FileSetListener iListener : fileSetListener) {
            iListener.childFileOutputNameChanged(this, file, oldOutputFile, newNameTmp);
        }
    }

    public void fireChildRasterFileRenamed(RasterFileInformation file, String oldName, String newNameTmp) throws IOException {
        for (FileSetListener iListener : fileSetListener) {
            iListener.childFileRenamed(this, file, oldName, newNameTmp);
        }
    }

    public RasterFileSet getActiveFileSet() {
        return activeFileSet;
    }

    public int getActiveFileSetNum() {
        return activeFileSetNum;
    }

    public int getActiveNumRasterFile() {
        return activeNumRasterFile;
    }

    public RasterFileInformation getActiveRasterFile() {
        return activeRasterFile;
    }

    public RasterFileSet getChildSetByName(String name) {
        for (RasterFileSet iSet : childSets) {
            if (name.equals(iSet.getName())) {
                return iSet;
            }
        }
        return null;
    }

    public List<RasterFileSet> getChildSets() {
        return childSets;
    }

    /**
     * This Method returns the description of this FileSet.
     * 
     * @return
     */
    public String getDescription() {
        return description;
    }

    public RasterFileInformation getFile(int m_index) {
        return fileList.get(m_index);
    }

    public List<RasterFileInformation> getFileList() {
        return fileList;
    }

    public XmlFileSetProperties getFileSetProperties() {
        return fileSetProperties;
    }

    @Override
    public String getFullPath() {
        // Always ends with a separator; for parent full path "P/" and name "A" it gives
        // "P/FileSets/A/".
        return parent.getFullPath() + "FileSets" + separator + name + separator;
    }

    /**
     * Follows the chain of active children down and returns the deepest one, or this set when none
     * is active.
     */
    public RasterFileSet getLastActiveFileSet() {
        if (activeFileSet != null) {
            return activeFileSet.getLastActiveFileSet();
        }
        return this;
    }

    /**
     * This Method returns the FILESET_NAME of the RasterFileSet.<br>
     * This String is also the name of the output folder.
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    public ParentModule getParent() {
        return parent;
    }

    /**
     * This method return the outputfilepath
     * 
     * @return
     */
    public String getPath() {
        // Needs a parent; unlike getProjectPath there is no null check here.
        return parent.getFullPath() + "FileSets" + separator;
    }

    @Override
    public Project getProject() {
        return parent.getProject();
    }

    @Override
    public String getProjectPath() {
        if (parent != null) {
            return parent.getProjectPath();
        }
        return null;
    }

    /**
     * This method returns the relative path of this file, seen from the parent modul
     * 
     * @return
     */
    @Override
    public String getRelativePath() {
        if (parent != null) {
            String parentRelPath = parent.getRelativePath();
            parentRelPath = parentRelPath + "FileSets" + separator + getName() + separator;
            return parentRelPath;
        }
        return null;
    }

    @Override
    public String getWorkspacePath() {
        if (parent != null) {
            return parent.getWorkspacePath();
        }
        return null;
    }

    /**
     * Returns the position inside whichever list holds the set, searched first on this level and
     * then depth-first, so equal numbers from different depths cannot be told apart; -1 when not
     * found.
     */
    public int indexOfIter(RasterFileSet fileSet) {
        // first check first lvl
        int tmpIndex = childSets.indexOf(fileSet);
        if (tmpIndex >= 0) {
            return tmpIndex;
        } else {
            // ask children for index
            for (int i = 0; i < childSets.size(); i++) {
                tmpIndex = childSets.get(i).indexOfIter(fileSet);
                if (tmpIndex >= 0) {
                    return tmpIndex;
                }
            }
        }
        return -1;
    }

    public void removeChildFileSet(RasterFileSet fileSet) throws IOException {
        // Disk removal comes first; if it throws, the set stays in the settings file and in the
        // list.
        fileSet.delete();
        fileSetProperties.removeFileSet(fileSet);
        childSets.remove(fileSet);
    }

    /**
     * This method removes the selected RasterFile from this FileSet
     * 
     * @throws IOException
     */
    public int removeRasterFile(RasterFileInformation rasterFile) throws IOException {
        // Matching is by name and output name, not identity; with several matches the last one is
        // removed. The active file is left unchanged.
        fileSetProperties.removeFile(rasterFile);
        int index = -1;
        for (int i = 0; i < fileList.size(); i++) {
            if (rasterFile.getName().equals(fileList.get(i).getName())
                && rasterFile.getOutputFileName().equals(fileList.get(i).getOutputFileName())) {
                index = i;
            }
        }
        if (index > -1) {
            RasterFileInformation remFile = fileList.get(index);
            if (fileList.remove(index) == null) {
                throw new IOException("RasterFileSet: removeRasterFile: Error removing file");
            }
            // The removed file also stops receiving set events.
            fileSetListener.remove(remFile);
            return index;
        }
        throw new IOException("RasterFileSet: removeRasterFile: Error removing file");
    }

    /**
     * This method renames the RasterFileSet and its Folder
     * 
     * @param newName
     *        is the new name of the FileSet
     */
    public void renameTo(String newName) throws IOException {
        System.out.println("FileSet: " + getName() + " rename to " + newName);
        // Old path is taken before the name changes, since getFullPath is built from the name.
        String oldFullPath = getFullPath();
        String newFullPath = getPath() + newName + SystemSpec.separator;
        File oldDir = new File(oldFullPath);
        File newDir = new File(newFullPath);
        String oldName = getName();
        // A failed folder rename keeps the old name, so the set still points at its folder.
        if (!oldDir.renameTo(newDir)) {
            throw new IOException("Can't rename " + oldFullPath + " to " + newFullPath);
        }
        name = newName;
        // inform all listeners
        for (FileSetListener iListener : fileSetListener) {
            if (iListener != null) {
                System.out.println("FileSet: " + getName() + " tell Listeners");
                iListener.fileSetRenamed(this, oldName, newName);
            }
        }
    }

    public synchronized boolean replaceRasterFileWithTarget(RasterFileInformation oldRasterFile, OptionFileChanger option) throws IOException {
        // Returns false and changes nothing when there is no target or the file is not in this
        // set.
        if (oldRasterFile.getTargetRasterFile() == null) {
            return false;
        }
        if (!fileList.contains(oldRasterFile)) {
            return false;
        }
        RasterFileInformation tmpTargetFile = oldRasterFile.getTargetRasterFile();
        int index = fileList.indexOf(oldRasterFile);
        tmpTargetFile.setParentModule(this);
        // The target takes the old file's position, so indexes of other files stay the same.
        fileList.set(index, oldRasterFile.getTargetRasterFile());
        fileSetProperties.replaceRasterFile(oldRasterFile, tmpTargetFile);
        oldRasterFile.setTargetRasterFile(null);
        for (OptionFileChanger iOption : tmpTargetFile.getOptions()) {
            if (!iOption.isUsed()) {
                // The option that caused the replacement is skipped; every other unused option now
                // starts from the target file.
                if (iOption != option) {
                    iOption.setOldRasterFile(tmpTargetFile);
                }
            }
        }
        return true;
    }

    /**
     * This method sets the activeChildSet to new FileSet
     * 
     * @param fileSet
     */
    public void setActiveFileSet(RasterFileSet fileSet) {
        int fileSetIndex = childSets.indexOf(fileSet);
        // A set that is not a direct child is ignored.
        if (fileSetIndex >= 0) {
            setActiveFileSet(fileSetIndex);
        }
    }

    /**
     * This Method sets the active child FileSet to the one at the given index.
     * 
     * @param fileSetIndex
     */
    public void setActiveFileSet(int fileSetIndex) {
        // The index is not checked; an out-of-range value throws after activeFileSetNum has
        // already been changed.
        activeFileSetNum = fileSetIndex;
        activeFileSet = childSets.get(fileSetIndex);
    }

    /**
     * Marks this set active in every ancestor up to the top, so getLastActiveFileSet from the root
     * ends here.
     */
    public void setActiveParentFileSetIter() {
        if (parent != null) {
            if (parent instanceof RasterFileSet) {
                ((RasterFileSet) parent).setActiveFileSet(this);
                ((RasterFileSet) parent).setActiveParentFileSetIter();
            }
        }
    }

    /**
     * This method sets the activeRasterFile to the new one given from the parameter.
     * 
     * @param m_index
     *        the selected index
     */
    public void setActiveRasterFile(int m_index) {

        // Same as setActiveFileSet(int): the number is set before get() can throw.
        activeNumRasterFile = m_index;
        activeRasterFile = fileList.get(m_index);

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        // Changes the field only; folders and listeners are updated by renameTo.
        this.name = name;
    }

    public void setParentModule(ParentModule parent) {
        this.parent = parent;
    }

    @Override
    public String toString() {
        return getName();
    }

    public void unsetActiveFileSet() {
        activeFileSet = null;
        activeFileSetNum = -1;
    }

    /**
     * Clears the active child here and in all descendants.
     */
    public void unsetActiveSetsIter() {
        activeFileSet = null;
        activeFileSetNum = -1;
        for (int i = 0; i < childSets.size(); i++) {
            childSets.get(i).unsetActiveSetsIter();
        }
    }
}
