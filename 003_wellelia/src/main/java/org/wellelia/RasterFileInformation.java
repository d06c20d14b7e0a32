package org.wellelia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.gdal.gdalconst.gdalconstConstants;
import org.wellelia.XMLProperties.XmlRasterFileInformation;
import org.wellelia.connections.CConnectionManager;
import org.wellelia.connections.ConnectionFileChanger;
import org.wellelia.helpers.DependencyChecker;
import org.wellelia.inforeader.InfoManager;
import org.wellelia.inforeader.InfoReader;
import org.wellelia.inforeader.InfoReaderThreadPool;
import org.wellelia.optionfilechanger.OptionFileChanger;
import org.wellelia.optionfilechanger.OptionManager;
import org.wellelia.optionfilechanger.OptionThreadPool;
import org.wellelia.properties.IRasterFileInformationStorage;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * class for rasterfiles with Information.
 */
public class RasterFileInformation extends RasterFile implements FileInspector,
        Comparable<RasterFileInformation> {

    private List<OptionFileChanger> options = new ArrayList<OptionFileChanger>();
    protected List<InfoReader> infoReaders = new ArrayList<InfoReader>();
    private ConnectionFileChanger connectionFileChanger;
    private String description = "";
    private IRasterFileInformationStorage xmlInformation;
    private RasterFileInformation targetRasterFile = null;
    private DependencyChecker depChecker = new DependencyChecker();
    protected InfoReaderThreadPool iThreadPool = new InfoReaderThreadPool(depChecker);
    private List<FileObserver> fileObserverList = new ArrayList<FileObserver>();
    private OptionThreadPool optionThreadPool = new OptionThreadPool(depChecker);
    private String outputFileName;
    /**
     * Counter rather than flag, so nested locks need the same number of unlocks before isLocked
     * returns false.
     */
    private int lockedCnt;
    private ParentModule parent;
    private String separator = System.getProperties().getProperty("file.separator");

    /**
     * This constructor has to be seen as a copy constructor. It opens and closes the global
     * storages automatically. Options, InfoReaders, the connection and the description are copied.
     * @param oldFile Old file to copy
     * @param parent parent module of new file
     * @param newOutputFileName filename of the new file
     * @param keepOpen if true the global storage of the new file stays open
     * @throws IOException When the files cannot be found
     * @throws RasterFileException When the file cannot be instanced
     */
    public RasterFileInformation(RasterFileInformation oldFile,
                                ParentModule parent,
                                String newOutputFileName,
                                boolean keepOpen) 
            throws IOException, RasterFileException {
        super(oldFile);
        this.parent = parent;
        setOutputFileName(newOutputFileName);
        IRasterFileInformationStorage oldInformation = oldFile.getRasterFileInformationStorage();
        ((XmlRasterFileInformation) oldInformation).openGlobal();
        boolean copied = false;
        try {
            xmlInformation = new XmlRasterFileInformation((XmlRasterFileInformation)
                    oldFile.getRasterFileInformationStorage(), this);

            ((XmlRasterFileInformation) xmlInformation).openGlobal();
            OptionManager oManager = new OptionManager();
            for (OptionFileChanger option : oldFile.getOptions()) {
                this.addOption(oManager.getFileChangerCopy(option));
            }
            InfoManager iManager = new InfoManager();

            for (InfoReader info : oldFile.getInfoReaders()) {
                // Copies are added with serialize true, so each one is written to the new file's
                // storage.
                addInfoReader(iManager.getInfoReaderCopy(info), true);
            }

            CConnectionManager cManager = new CConnectionManager();
            ConnectionFileChanger con = oldFile.getConnectionFileChanger();
            // the connection is copied, not shared
            if (con != null) {
                this.connectionFileChanger =
                        cManager.getConnectionFileChangerCopy(con, con.isUsed());
                this.connectionFileChanger.setOutputFile(this);
            }

            this.setDescription(oldFile.getDescription());
            copied = true;
        } finally {
            // With keepOpen the caller must close the global storage of this file later; after a
            // failed copy both storages are closed here.
            if (xmlInformation != null && (!keepOpen || !copied)) {
                ((XmlRasterFileInformation) xmlInformation).closeGlobal();
            }
            ((XmlRasterFileInformation) oldInformation).closeGlobal();
        }
    }

    /**
     * Constructor if you you already have a fullName.
     * @param parent of RasterFile.
     * @param outputFileName of the output File;
     * @param fullName FullName of Rasterfile. If you what to save it to and other path
     * you have to set the filename newly.
     * @param conDep Holds the connection dependencies
     * @throws IOException Happens when IO things go wrong
     * @throws JDOMException Happens when the reading of the XML goes wrong
     * @throws RasterFileException When the file cannot be instanced
     */
    public RasterFileInformation(ParentModule parent,
                                String outputFileName,
                                String fullName,
                                ConnectionDependencies conDep) 
                                        throws IOException, JDOMException, RasterFileException {
        super(fullName);
        this.parent = parent;
        setOutputFileName(outputFileName);
        xmlInformation = new XmlRasterFileInformation(this);
        ((XmlRasterFileInformation) xmlInformation).openGlobal();
        // The storage must be open while it is read and is always closed here, also when reading
        // fails, so these constructors leave nothing open.
        try {
            readXmlRasterFileInformation(conDep);
        } finally {
            ((XmlRasterFileInformation) xmlInformation).closeGlobal();
        }
    }

    /**
     * Constructor if you you already have a fullName.
     * @param parent
     *            of RasterFile.
     * @param outputFileName of the output File;
     * @param fullName
     *            FullName of Rasterfile.
     * @param option
     *            This option is added to the created object
     * @param conDep Holds the connection dependencies
     * @throws IOException Happens when IO things go wrong
     * @throws RasterFileException When the file cannot be instanced
     */
    public RasterFileInformation(ParentModule parent,
                                String outputFileName,
                                String fullName,
                                OptionFileChanger option,
                                ConnectionDependencies conDep) throws IOException, RasterFileException {
        super(fullName);
        this.parent = parent;
        setOutputFileName(outputFileName);
        xmlInformation = new XmlRasterFileInformation(this);
        ((XmlRasterFileInformation) xmlInformation).openGlobal();
        try {
            readXmlRasterFileInformation(conDep);
            // The extra option is added after the stored ones, so it gets the next id above them.
            if (option != null) {
                addOption(option);
            }
        } finally {
            ((XmlRasterFileInformation) xmlInformation).closeGlobal();
        }
    }

    /**
     * use it if you want just to refer to a RasterFile and don't want to save references to its
     * parent.
     * @param outputFileName filename of the output file.
     * @param fullName Fullname of the file represented by this object.
     * @throws IOException
     *             When something mit the ioStream goes wrong.
     * @throws RasterFileException
     *             When the file cannot be instanced
     */
    public RasterFileInformation(String outputFileName, String fullName)
            throws IOException, RasterFileException {
        // No parent and no storage are set, so methods that use either will fail on this object.
        super(fullName);
        setOutputFileName(outputFileName);
    }

    /**
     * Constructor to create a file at a new path from an old file. Options and Infos are
     * only copied when requested.
     * @param newAbsoluteFilePath new filePath of the fileToClone
     * @param oldFile Old file to copy
     * @param parent The parent of the new File
     * @param copyInfos true if the Infos should be copied to the newFilepath
     * @param copyOptions true if the Options should be copied to the newFilepath
     * @param keepOpen if true the global storage of the new file stays open
     * @throws IOException When the files cannot be found
     * @throws JDOMException Happens when the reading of the XML goes wrong
     * @throws RasterFileException When the file cannot be instanced
     */
    public RasterFileInformation(String newAbsoluteFilePath,
                                RasterFileInformation oldFile, 
                                ParentModule parent,
                                boolean copyInfos, 
                                boolean copyOptions,
                                boolean keepOpen) 
            throws IOException, JDOMException, RasterFileException {
        super(oldFile, newAbsoluteFilePath);
        this.parent = parent;
        setOutputFileName(oldFile.getOutputFileName());
        xmlInformation = new XmlRasterFileInformation((XmlRasterFileInformation)
                oldFile.getRasterFileInformationStorage(), this);
        ((XmlRasterFileInformation) xmlInformation).openGlobal();

        if (copyOptions) {
            // With copyOptions the thread pool and option objects are shared with the old file,
            // not copied.
            optionThreadPool = oldFile.getOptionThreadPool();
            for (OptionFileChanger option : oldFile.getOptions()) {
                this.options.add(option);
            }
        } else {
            // Without copying, the entries inherited from the old storage are removed from the new
            // one.
            xmlInformation.removeOptionFileChangers();
        }
        if (copyInfos) {
            InfoManager iManager = new InfoManager();

            for (InfoReader info : oldFile.getInfoReaders()) {
                addInfoReader(iManager.getInfoReaderCopy(info), true);
            }
        } else {
            xmlInformation.removeInfoReaders();
        }

        setDescription(oldFile.getDescription());
        if (oldFile.getConnectionFileChanger() != null) {
            // Unlike the copy constructor, the changer is shared and its output file is moved to
            // this object.
            this.connectionFileChanger = oldFile.getConnectionFileChanger();
            this.connectionFileChanger.setOutputFile(this);
        }
        if (!keepOpen) {
            ((XmlRasterFileInformation) xmlInformation).closeGlobal();
        }
    }

    /**
     * add FileObserver.
     * @param fObservr the fileObserver to act all file changes.
     */
    public void addFileObserver(FileObserver fObservr) {
        fileObserverList.add(fObservr);
    }

    /**
     * Adds a new InfoReader to the RasterFileInformation. Dependencies of an unread InfoReader
     * are added first. If an InfoReader with the same id is already present the provided object
     * is not added; if the provided object is already read, its results are copied to the
     * present InfoReader.
     *
     * @param info The InfoReader to be added
     * @param serialize should be true if you want to serialize the changes to the
     *         rasterfileInformationStorage
     * @return true if the the InfoReader was successfully added
     * @throws IOException Happens when IO things go wrong
     */
    public boolean addInfoReader(InfoReader info, boolean serialize) throws IOException {
        // Dependencies are added before the reader itself, and recursion stops on readers already
        // present, so a chain A needs B needs C adds C, B, then A.
        if (info == null ) {
            return false;
        }
        List<String> depList = info.getDependencies();
        InfoManager manager = new InfoManager();
        // A reader that is already read brings its results, so its dependencies are not pulled in.
        if (!info.isRead()) {
            for (String iDep : depList) {
                addInfoReader(manager.getInfoReader(iDep), serialize);
            }
        }
        for (InfoReader iterInfo : infoReaders) {
            // Only one reader per id is kept; a read duplicate overwrites the results of the
            // present one, which is re-queued in the pool.
            if (iterInfo.getInfoId().equals(info.getInfoId())) {
                // Is changed InfoReader?
                if (info.isRead()) {
                    this.iThreadPool.removeInfoReader(iterInfo);
                    iterInfo.setInfos(info.getInfoElement());
                    this.iThreadPool.addInfoThread(iterInfo);
                }
                return false;
            }
        }
        info.setTargetFile(this);
        infoReaders.add(info);
        iThreadPool.addInfoThread(info);
        if (serialize) {
            xmlInformation.addInfoReader(info);
        }
        return true;
    }

    /**
     * Add a list of InfoReaders to the RasterFileInformation. See the underlying add method
     * for further information.
     *
     * @param infos The list contains all InfoReader which should be added
     * @param serialize should be true if you want to serialize the changes to the
     *         rasterfileInformationStorage
     * @throws IOException Happens when IO things go wrong
     */
    public void addInfoReaders(List<InfoReader> infos, boolean serialize) throws IOException {
        // An empty list adds nothing; a null list throws on size.
        if (this.infoReaders != null && infos.size() > 0) {
            for (InfoReader infoReader : infos) {
                this.addInfoReader(infoReader, serialize);
            }
        }
    }

    /**
     * Adds a new option to the RasterFileInformation. If the option depends on InfoReaders,
     * fitting InfoReaders will be added if not already present. These InfoReaders will not
     * be automatically executed!
     * @param option The option to be added.
     * @throws IOException Happens when IO things go wrong
     */
    public void addOption(OptionFileChanger option) throws IOException {
        if (!option.checkApproval(this)) {
            throw new IOException(option.getErrorMessage());
        }
        // New ids are one above the highest present id, so ids stay unique even after removals
        // leave gaps, e.g. ids 1 and 3 give 4.
        int lastId = 0;
        InfoManager iManager = new InfoManager();
        for (OptionFileChanger eOption : options) {
            if (eOption.getId() > lastId) {
                lastId = eOption.getId();
            }
        }
        // A used option already ran, so its InfoReader dependencies are not added.
        if (!option.isUsed()) {
            for (String sInfo : option.getInfoDependencies()) {
                addInfoReader(iManager.getInfoReader(sInfo), true);
            }
        }
        option.setId(lastId + 1);
        option.setOldRasterFile(this);
        options.add(option);
        optionThreadPool.addOptionThread(option);
        xmlInformation.addOptionFileChanger(option);
    }

    /**
     * change the output Filename and rename it in the xml storage.
     * @param newOutputFileName the new output filename
     * @throws IOException When something with this IO goes wrong
     */
    public void changeOutputFileName(String newOutputFileName) throws IOException {
        setOutputFileName(newOutputFileName);
        ((XmlRasterFileInformation) xmlInformation).renameTo(this, this.getAbsoluteOutputFilePath());
    }

    /**
     * changes the output path. If you want to change
     * the output Name you have to call changeOutputFileName of rasterFileSet as well.
     * @param mOutputFilePath the output path. A missing trailing separator is appended.
     * @throws IOException If something goes wrong
     */
    public void changeOutputFilePath(String mOutputFilePath) throws IOException {
        String newPath = mOutputFilePath;
        // Ensures a trailing separator, e.g. "out" becomes "out/" on Unix, because paths are built
        // by plain concatenation.
        if (mOutputFilePath.endsWith(separator)) {
            newPath = mOutputFilePath;
        } else {
            newPath = mOutputFilePath + separator;
        }
        ((XmlRasterFileInformation) xmlInformation).renameTo(this, newPath);
    }

    @Override
    public boolean delete() {
        // The return value reflects only the raster file, not the storage or aux file deletion.
        boolean deleted = super.delete(); // 1 try to delete the file
        ((XmlRasterFileInformation) xmlInformation).delete(); // 2 delete data for this file.
        File auxFile = new File(getAbsolutePath() + ".aux.xml");
        if (auxFile.exists()) {
            auxFile.delete(); // 3 delete aux xml file if exists.
        }
        notifyObserversDelete();
        System.out.println("delete");
        return deleted;
    }

    /**
     * Deletes just the File and notifies the observers.
     * @return succesful
     */
    public boolean deleteFile() {
        // Observers are told before the delete is attempted, so they are notified even if it
        // fails.
        notifyObserversDelete();
        System.out.println("deleteFile");
        return super.delete();
    }

    /**
     * Delete only the Link and not the File.
     * @return succesful
     */
    public boolean deleteLink() {
        if (xmlInformation == null) {
            return false;
        }
        boolean deleted2 = ((XmlRasterFileInformation) xmlInformation).delete();
        notifyObserversDelete();
        System.out.println("deleteLink");
        return deleted2;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof RasterFileInformation) {
            RasterFileInformation tmpFile = (RasterFileInformation) obj;
            // Two objects are equal only if the file, the output path and the output name all
            // match.
            if (super.equals(obj) && this.getAbsoluteOutputFilePath()
                .equals(tmpFile.getAbsoluteOutputFilePath())
                && this.outputFileName.equals(tmpFile.getOutputFileName())) {
                    return true;
            } else {
                return false;
            }
        } else {
            // Comparisons with other types fall back to the superclass rule.
            return super.equals(obj);
        }
    }

    @Override
    public int compareTo(RasterFileInformation o) {
        if (o == null) {
            throw new NullPointerException("compare object is null");
        }
        // Ordering is by file reference first, then by output path plus output name.
        int fileRefReturn = this.getFileRef().compareTo(o.getFileRef());
        if (fileRefReturn == 0) {
            if (this.getAbsoluteOutputFilePath()
                    .equals(o.getAbsoluteOutputFilePath())
                    && this.outputFileName.equals(o.getOutputFileName())) {
                return 0;
            } else {
                return (this.getAbsoluteOutputFilePath() + this.outputFileName)
                        .compareTo(o.getAbsoluteOutputFilePath() + o.getOutputFileName());
            }
        } else {
            return fileRefReturn;
        }
    }

    /**
     * Executes all InfoReaders through the InfoReader thread pool.
     *
     * @param mWorkerStatusList storage. Calculations are also possible without.
     * @throws IOException Happens when IO things go wrong
     */
    public void executeAllInfos(WorkerStatusList mWorkerStatusList) throws IOException {
        iThreadPool.executeThreads(this, mWorkerStatusList);
    }

    /**
     * executes all Options.
     * @param workerStatusList states Wrker
     * @throws IOException Happens when IO things go wrong
     * @throws JDOMException  Happens when the reading or writing of the XML goes wrong
     */
    public void executeAllOptions(WorkerStatusList workerStatusList)
                        throws IOException, JDOMException {
        optionThreadPool.executeThreads(workerStatusList, this);
    }

    /**
     * Executes the InfoReader with the corresponding name. If the InfoReader is already
     * read nothing is done.
     * @param iReaderName name of the InfoReader (not the type!)
     * @param mWorkerStatusList storage. Calculations are also possible without.
     * @throws IOException Happens when IO things go wrong or the InfoReader is not found
     */
    public void executeInfo(String iReaderName, WorkerStatusList mWorkerStatusList)
            throws IOException {
        InfoReader iReader = getInfoReader(iReaderName);
        if (iReader == null) {
            throw new IOException("File: " + this.getName()
                    + "InfoReader " + iReaderName + " not found");
        }
        // Already read readers are skipped, so executing twice does not recompute.
        if (iReader.isRead()) {
            return;
        }
        iThreadPool.executeThread(this, iReader, mWorkerStatusList);
    }

    /**
     * Executes a list of InfoReaders.
     * @param infoReaderList name of the needed InfoReaders
     * @param mWorkerStatusList storage. Calculations are also possible without it.
     * @throws IOException Happens when IO things go wrong
     */
    public void executeInfos(List<String> infoReaderList, WorkerStatusList mWorkerStatusList)
                throws IOException {
        List<InfoReader> runList = new ArrayList<InfoReader>();
        for (InfoReader iReader : infoReaders) {
            // Matches by info id; names not present in this file are ignored silently.
            if (infoReaderList.contains(iReader.getInfoId())) {
                runList.add(iReader);
            }
        }
        if (!runList.isEmpty()) {
            iThreadPool.executeThreads(this, runList, mWorkerStatusList);
        }
    }

    /**
     * get the absoluteOutputFilePath.
     */
    public String getAbsoluteOutputFilePath() {
        // Throws if there is no parent module.
        return parent.getFullPath();
    }
    
    /**
     * returns the connectionFileChanger.
     * @return ConnectionFileChanger
     */
    public ConnectionFileChanger getConnectionFileChanger() {
        return connectionFileChanger;
    }

    /**
     * get DependencyChecker.
     * @return dependencyChecker for this File
     */
    public DependencyChecker getDepChecker() {
        return depChecker;
    }

    /**
     * get the description of the file.
     * @return String
     */
    public String getDescription() {
        return description;
    }

    /**
     * get all FileObservers.
     * @return fileObservers
     */
    public List<FileObserver> getFileObserverList() {
        return fileObserverList;
    }

    /**
     * get InfoReader.
     * @param infoReaderName Name of the wanted InfoReader Type
     * @return the first found InfoReader of the requested Type in the infoReaderList or null
     */
    public InfoReader getInfoReader(String infoReaderName) {
        for (InfoReader iReader : infoReaders) {
            if (iReader.getInfoId().equals(infoReaderName)) {
                return iReader;
            }
        }
        return null;
    }

    /**
     * get InfoReaderCount.
     * @return number of InfoReader
     */
    public int getInfoReaderCount() {
            return infoReaders.size();
    }

    /**
     * returns the list of InfoReaders. To modify use addInfoReader and removeInfoReader.
     * @return infoReaderList;
     */
    public List<InfoReader> getInfoReaders() {
        return infoReaders;
    }

    /**
     * get InfoReadersThread Pool.
     * @return iThreadPool;
     */
    public InfoReaderThreadPool getiThreadPool() {
        return iThreadPool;
    }

    /**
     * get active OptionFileChangerCount.
     * @return active OptionFileChangerCount
     */
    public int getOptionFileChangerCount() {
        return options.size();
    }

    /**
     * get Options. To modify options use addOption and removeOptionFileChanger!
     * @return list of options
     */
    public List<OptionFileChanger> getOptions() {
        return options;
    }

    /**
     * Returns all active OptionFileChangers from Rasterfile of the Type sOption.
     * @param sOption name without the package
     * @return a new list of all options of this type found in the File. To change the
     *         options of the file use add- or removeOptionFileChanger().
     */
    public List<OptionFileChanger> getOptions(String sOption) {
        List<OptionFileChanger> lOptions = new ArrayList<OptionFileChanger>();
        for (OptionFileChanger option : options) {
            if (option.getOptionId().equals(sOption)) {
                lOptions.add(option);
            }
        }
        return lOptions;
    }

    /**
     * get OptionThreadPool.
     * @return optionThreadPool
     */
    public OptionThreadPool getOptionThreadPool() {
        return optionThreadPool;
    }

    /**
     * get the OutputFileName.
     */
    public String getOutputFileName() {
        return outputFileName;
    }

    /**
     * returns ParentModule.
     * @return parentModule some parent of the Project
     */
    public ParentModule getParentModule() {
        return parent;
    }

    /**
     * get the relativePath of the parent module.
     * @return the relative Path or null if there is no parent
     */
    public String getRelativePath() {
        if (parent != null) {
            return parent.getRelativePath();
        }
        return null;
    }

    /**
     * get the targetRaster.
     * @return targetRaster
     */
    public RasterFileInformation getTargetRasterFile() {
        return targetRasterFile;
    }

    /** Gets width of file.
     * @return Width of file in pixels
     * @throws IOException Happens when IO things go wrong
     */
    public int getXSize() throws IOException {
        return getBand(gdalconstConstants.GA_ReadOnly).getXSize();
    }

    /** Gets height of file.
     * @return Height of file in pixels
     * @throws IOException Happens when IO things go wrong
     */
    public int getYSize() throws IOException {
        return getBand(gdalconstConstants.GA_ReadOnly).getYSize();
    }

    /** Copies data to an array.
     * @param xOff x offset of the size zo read (in pixels)
     * @param yOff y offset of the size zo read (in pixels)
     * @param xSize excerpt to copy in x direction (in pixels)
     * @param ySize excerpt to copy in y direction (in pixels)
     * @param arrayReference reference to the array to store the data
     * @throws IOException Happens when IO things go wrong
     */
    public void readRaster(int xOff, int yOff, int xSize, int ySize, 
            float[] arrayReference) throws IOException {
        getBand(gdalconstConstants.GA_ReadOnly).ReadRaster(xOff, yOff, xSize, ySize,
                arrayReference);
    }

    /**
     * returns the driverShortName.
     * @return driverShortName
     * @throws IOException Happens when IO things go wrong
     */
    public String getDriverShortName() throws IOException {
        return getDriver(gdalconstConstants.GA_ReadOnly).getShortName();
    }

    /**
     * Returns the number of unused InfoReaders which belong to the current object.
     * @return  count of unused InfoReaders.
     */
    public int getUnusedInfoReaderCount() {
        int count = 0;
        // The list is set at construction, so this guard only matters if a subclass clears it.
        if (infoReaders == null) {
            return 0;
        }
        for (InfoReader iReader : infoReaders) {
            if (!iReader.isRead()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the number of unused OptionFileChangers which belong to the current object.
     * @return  count of unused OptionFileChangers.
     */
    public int getUnusedOptionCount() {
        int tmpCnt = 0;
        for (OptionFileChanger iOption : options) {
            if (!iOption.isUsed()) {
                tmpCnt++;
            }
        }
        return tmpCnt;
    }

    /**
     * get IRasterFileInformationStorage.
     * @return the information storage of this file
     */
    public IRasterFileInformationStorage getRasterFileInformationStorage() {
        return xmlInformation;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: a hard copy hashes like its file, any other by its output path and name.
        if ((this.getAbsoluteOutputFilePath() + outputFileName).equals(this.getAbsolutePath())) {
            return super.hashCode();
        } else {
            return new File(this.getAbsoluteOutputFilePath() + outputFileName).hashCode();
        }
    }

    /**
     *  checks if the inputFile == outputFile
     * @return boolean
     */
    public boolean isHardCopy() {
        // True when the output path plus output name equals the input file path.
        return super.getFileRef().getAbsolutePath()
                .equals(getAbsoluteOutputFilePath() + getOutputFileName());
    }

    /** Checks the lock counter of the Raster file.
     * @return true if the file is locked
     */
    @Override
    public synchronized boolean isLocked() {
        // A count that dropped below zero through extra unlocks also reads as unlocked.
        if (lockedCnt <= 0) {
            return false;
        } 
        return true;
    }

    /**
     * calls the delete Function for all FileObservers.
     */
    public void notifyObserversDelete() {
        for (FileObserver fOb : fileObserverList) {
            fOb.notifyDelete(this);
        }
    }

    /**
     * Reads the description, InfoReaders, OptionFileChangers and connections saved in the
     * information storage of this file.
     * @param connDep Connection dependencies (not read here)
     * @throws IOException Happens when IO things go wrong
     */
    private void readXmlRasterFileInformation(ConnectionDependencies connDep) throws IOException {
        InfoManager inforeaderManager = new InfoManager();
        OptionManager optionFileChangerManager = new OptionManager();

        List<Element> leInfoReader = xmlInformation.getInfoReaderElements();
        List<Element> leOption = xmlInformation.getOptionFileChangerElement();
        List<Element> leConnection = xmlInformation.getConnectionElements();
        this.description = xmlInformation.getDescription();

        //read the InfoReaders
        List<InfoReader> newInfosList = new ArrayList<InfoReader>();
        if (leInfoReader != null) {
            for (Element eInfoReader : leInfoReader) {
                InfoReader newInfoReader = inforeaderManager.getInfoReader(eInfoReader.getName());
                // skip unknown InfoReader elements
                if (newInfoReader == null) {
                    continue;
                }
                newInfoReader.setInfos(eInfoReader);
                newInfosList.add(newInfoReader);
            }
            // Readers are added only after all elements are parsed, so dependency lookups see the
            // stored results rather than fresh copies.
            for (InfoReader iReader : newInfosList) {
                this.addInfoReader(iReader, true);
            }
        }

        //OptionFileChangers
        if (leOption != null) {
            for (Element eOption : leOption) {
                OptionFileChanger newOption = optionFileChangerManager.getFileChanger(eOption
                        .getName());
                if (newOption != null) {
                    newOption.setOptionAttributes(eOption);
                    newOption.setOldRasterFile(this);
                    // Stored options bypass addOption, keeping their stored ids and skipping
                    // approval checks and re-serialization.
                    options.add(newOption);
                    optionThreadPool.addOptionThread(newOption);
                }
            }
        }

        if (leConnection != null) {
            for (Element eConnection : leConnection) {
                ConnectionFileChanger newConnection =
                        new CConnectionManager().getConnectionFileChanger(eConnection.getName());
                if (newConnection != null) {
                    newConnection.setOutputFile(this);
                    // Only one changer is kept; with several elements the last known one wins,
                    // though every one is passed to the project.
                    connectionFileChanger = newConnection;
                    String used = eConnection.getAttributeValue("used");
                    // A missing attribute gives false.
                    connectionFileChanger.setUsed(Boolean.valueOf(used));
                    parent.getProject().addConnection(connectionFileChanger);
                }
            }
        }
    }

    /**
     * relocates the file to its name inside the full path of the parent module.
     */
    public void relocateFile() {
        String parentPath = parent.getFullPath();
        String fullPath = parentPath + this.getName();
        super.relocateFile(fullPath);
    }

    /**
     * remove FileObserver.
     * @param fObs the fileObserver where the File is to be removed.
     */
    public void removeFileObserver(FileObserver fObs) {
        fileObserverList.remove(fObs);
    }

    /**
     * Removes the InfoReader from the storage, the thread pool and the list of InfoReaders.
     * @param iReader the InfoReader to remove
     * @throws IOException Happens when IO things go wrong or the InfoReader is not found
     */
    public void removeInfoReader(InfoReader iReader) throws IOException {
        xmlInformation.removeInfoReader(iReader);
        iThreadPool.removeInfoReader(iReader);
        if (!this.infoReaders.remove(iReader)) {
            throw new IOException("RasterFileInformation: removeInfoReader: "
                    + "InfoReader " + iReader.getInfoId() + " not found");
        }
    }

    /**
     * Removes the Option if it isn't used yet.
     * @param option The OptionFileChanger to be deleted.
     * @throws IOException Happens when IO things go wrong or the option is not found
     */
    public void removeOptionFileChanger(OptionFileChanger option) throws IOException {
        // Used options are kept silently without any error.
        if (option.isUsed()) {
            return;
        }
        xmlInformation.removeOptionFileChanger(option);
        optionThreadPool.removeOptionFileChanger(option);
        // Storage and pool are cleared before the list check, so a not found error comes after
        // those removals.
        if (!this.options.remove(option)) {
            throw new IOException("RasterFileInformation: removeOptionFileChanger: "
                    + "OptionFileChanger " + option.getOptionId() + " not found");
        }
    }


    @Override
    public boolean renameTo(File dest) throws IOException {
        // Renaming is allowed only when the file already lies at its output location.
        if (super.getFileRef().getAbsolutePath()
                .equals(getAbsoluteOutputFilePath() + (this.getName()))) {
            return super.renameTo(dest);
        } else {
            throw new IOException("Error: you tried to rename the original file");
        }
    }

    /**
     * sets the connectionFileChanger and adds it to the storage.
     * @param conn the connectionFileChanger
     * @throws IOException When something goes wrong with the XML rewrite
     */
    public void setConnectionFileChanger(ConnectionFileChanger conn) throws IOException {
        this.connectionFileChanger = conn;
        this.xmlInformation.addConnectionFileChanger(conn);
    }

    /**
     * set the description of the file.
     * @param description the description of the file.
     * @throws IOException When something goes wrong with the XML rewrite
     */
    public void setDescription(String description) throws IOException {
        this.description = description;
        xmlInformation.addDescription(description);
    }

    /**
     * Lock a RasterFileInformation to prevent writing in the same time two processes.
     * @param locked boolean value
     */
    @Override
    public synchronized void setLock(boolean locked) {
        if (locked) {
            lockedCnt++;
        } else {
            lockedCnt--;
        }
    }


    /**
     * sets the output filename with the extension tif.
     * @param outputFileName The FileName of the Output file
     */
    public void setOutputFileName(String outputFileName) throws IOException {
        // Any extension is replaced by .tif, e.g. "map.png" becomes "map.tif"; a name with no dot
        // or only a leading dot, like ".x", gets ".tif" appended.
        if (outputFileName.lastIndexOf(".") <= 0) {
            this.outputFileName = outputFileName + ".tif";
        } else {
            this.outputFileName = outputFileName.substring(0, outputFileName.lastIndexOf(".")) + ".tif";
        }
    }

    /**
     * Set the ParentModule.
     * @param parentModule RasterFileSet or SubProject
     */
    public void setParentModule(ParentModule parentModule) {
        this.parent = parentModule;
        // The changer's output set follows the parent only when the parent is a RasterFileSet.
        if (connectionFileChanger != null && parent instanceof RasterFileSet) {
            connectionFileChanger.setOutputFileSet((RasterFileSet) parentModule);
        }
    }

    /**
     * set the targetRaster.
     * @param targetRaster reference of the targetfile
     */
    public void setTargetRasterFile(RasterFileInformation targetRaster) {
        this.targetRasterFile = targetRaster;
    }

    /**
     * Set the rasterFileInformationStorage.
     */
    public void setRasterFileInformationStorage(IRasterFileInformationStorage xmlInformation) {
        this.xmlInformation = xmlInformation;
    }

    @Override
    public String toString() {
        return this.getOutputFileName();
    }

    @Override
    public void update(RasterFileInformation file) {
    }
}
