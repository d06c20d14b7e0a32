/*
 * Combines a list of same-sized raster sources into one output, and saves itself as an XML element
 * in the output file's storage. run calls the subclass's write, then refreshes the output's
 * storage entry and the output file, and reports progress or errors through the optional worker
 * status. Raster subclasses usually call writeCellwise from write. It reads every source one row
 * at a time and hands each column's values to computeCell. getConnectionElement and
 * setConnectionElement store and restore id, used flag, output name and the list of sources.
 */
package org.wellelia.connections;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.gdal.gdal.Band;
import org.gdal.gdalconst.gdalconstConstants;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.wellelia.ErrorLogger;
import org.wellelia.RasterFileException;
import org.wellelia.RasterFileInformation;
import org.wellelia.RasterFileSet;
import org.wellelia.WorkerStatus;
import org.wellelia.helpers.AttributeTable;
import org.wellelia.inforeader.InfoManager;

/**
 * Base of the connections. The connection element holds id, used and outputName and one "file"
 * child per source (outputName, outputPath relative to the project, name); running a connection
 * writes its output and stores it as used.
 */
public abstract class AbstractConnection implements ConnectionFileChanger {

    /**
     * Every output that writeCellwise creates uses this no-data value, and computeCell returns it
     * for a cell that has no result.
     */
    protected static final float NO_DATA = -9999;

    /**
     * Order matters: writeCellwise takes the grid from index 0, and computeCell gets cells in this
     * order, so subclasses index sources by position.
     */
    protected List<RasterFileInformation> rasterFileList = new ArrayList<RasterFileInformation>();
    /**
     * May be null; writeCellwise then builds a new file in outputFileSet named outputFileName.
     */
    protected RasterFileInformation outputFile;
    protected RasterFileSet outputFileSet;
    protected String outputFileName;
    protected int id = 0;
    /**
     * Becomes true only when a write has finished; a stored true makes setConnectionElement return
     * before reading anything else.
     */
    protected boolean used = false;
    /**
     * Optional; every use below checks for null first.
     */
    protected WorkerStatus workerStatus;
    /**
     * Joins the file set's path and name with the output file name when writeCellwise builds a new
     * output.
     */
    protected String separator = System.getProperties().getProperty("file.separator");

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
    public void setUsed(boolean used) {
        this.used = used;
    }

    @Override
    public List<String> getInfoDependencies() {
        // No infos by default, so solveDependencies adds and runs nothing unless a subclass lists
        // some.
        return new ArrayList<String>();
    }

    @Override
    public List<RasterFileInformation> getSourceFileList() {
        return rasterFileList;
    }

    @Override
    public void setSourceFileList(List<RasterFileInformation> fileList) {
        // Keeps the given list itself, so notifyDelete also removes sources from the caller's
        // list.
        rasterFileList = fileList;
    }

    @Override
    public RasterFileInformation getOutputFile() {
        return outputFile;
    }

    @Override
    public void setOutputFile(RasterFileInformation file) {
        outputFile = file;
        // The file's name is used only when no name is set yet, so a name from setOutputFileName
        // or a loaded element is kept.
        if (file != null && outputFileName == null) {
            outputFileName = file.getOutputFileName();
        }
    }

    @Override
    public RasterFileSet getOutputFileSet() {
        return outputFileSet;
    }

    @Override
    public void setOutputFileSet(RasterFileSet fileSet) {
        outputFileSet = fileSet;
    }

    @Override
    public String getOutputFileName() {
        return outputFileName;
    }

    @Override
    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }

    @Override
    public void setWorkerStatus(WorkerStatus workerStatus) {
        this.workerStatus = workerStatus;
    }

    @Override
    public Element getConnectionElement() {
        Element eCon = new Element(getConnectionName());
        eCon.setAttribute("id", Integer.toString(id));
        eCon.setAttribute("used", Boolean.toString(used));
        eCon.setAttribute("outputName", outputFileName);
        // One "file" child per source, in list order, each found again later by its outputName
        // attribute.
        for (RasterFileInformation iFile : rasterFileList) {
            Element eFile = new Element("file");
            eFile.setAttribute("outputName", iFile.getOutputFileName());
            eFile.setAttribute("outputPath", iFile.getRelativePath());
            eFile.setAttribute("name", iFile.getName());
            eCon.addContent(eFile);
        }
        return eCon;
    }

    /**
     * Reads id and output name of an unused connection; its saved sources must match the current
     * source list in number.
     */
    @Override
    public void setConnectionElement(Element eCon) throws IOException {
        // A connection stored as used returns here, leaving id and outputFileName unchanged.
        used = Boolean.parseBoolean(eCon.getAttributeValue("used"));
        if (used) {
            return;
        }
        outputFileName = eCon.getAttributeValue("outputName");
        String sId = eCon.getAttributeValue("id");
        if (outputFileName == null || sId == null) {
            throw new IOException(getConnectionName() + ": setConnectionElement: Error get outputName or id");
        }
        // A non-numeric id makes Integer.parseInt throw NumberFormatException rather than
        // IOException.
        id = Integer.parseInt(sId);
        // Only the counts are compared, not the names: two current sources against three saved
        // "file" children throws.
        if (rasterFileList.size() != eCon.getChildren("file").size()) {
            throw new IOException(getConnectionName() + ": setConnectionElement: Error: Files=" + rasterFileList.size()
                    + " Saved Files=" + eCon.getChildren("file").size());
        }
    }

    /**
     * Adds an element to the "file" child of the given source.
     */
    protected void addElement(Element eCon, Element element, RasterFileInformation file) {
        // The match uses the source's output name; if no child matches, the element is not added
        // anywhere.
        Element eFile = getChildElement(eCon.getChildren("file"), file.getOutputFileName());
        if (eFile != null) {
            eFile.addContent(element);
        }
    }

    /**
     * @return the "file" element with the given output name, or null
     */
    protected Element getChildElement(List<?> leFiles, String outputName) {
        for (Object iObject : leFiles) {
            Element eFile = (Element) iObject;
            // Children without an outputName attribute never match, because equals is called on
            // the given name.
            if (outputName.equals(eFile.getAttributeValue("outputName"))) {
                return eFile;
            }
        }
        return null;
    }

    @Override
    public AttributeTable getData() {
        // Three rows in a fixed order; subclasses append their own rows after them.
        AttributeTable dataMap = new AttributeTable();
        dataMap.put("Connection", getConnectionName());
        dataMap.put("Output file", outputFileName);
        dataMap.put("Used", Boolean.toString(used));
        return dataMap;
    }

    /**
     * @return true if there are sources and all have the size of the first
     */
    protected boolean check() throws IOException {
        // With no sources the check fails, and writeCellwise then throws "The files are
        // incompatible".
        if (rasterFileList.isEmpty()) {
            return false;
        }
        RasterFileInformation first = rasterFileList.get(0);
        for (RasterFileInformation iFile : rasterFileList) {
            // Only the size is compared, against the first source: 100x50 and 100x51 fail, while
            // other grid properties are not checked.
            if (iFile.getNCols() != first.getNCols() || iFile.getNRows() != first.getNRows()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the infos the connection needs to every source and reads those not read yet.
     */
    protected void solveDependencies() throws IOException {
        InfoManager manager = new InfoManager();
        for (RasterFileInformation iFile : rasterFileList) {
            for (String iInfo : getInfoDependencies()) {
                // A fresh InfoManager supplies a reader for each needed info id, and every source
                // gets one before its infos are executed.
                iFile.addInfoReader(manager.getInfoReader(iInfo), true);
            }
            iFile.executeInfos(getInfoDependencies(), null);
        }
    }

    /**
     * Writes a Float32 output on the first source's grid (no data -9999) whose cells computeCell
     * gives from the sources' cells at the same place.
     */
    protected void writeCellwise() throws IOException, JDOMException, RasterFileException {
        // Progress starts before the compatibility check, so a failed check still reaches
        // errorProcess through run.
        if (workerStatus != null) {
            workerStatus.startProcess();
            workerStatus.setProgressName(toString());
        }
        if (!check()) {
            throw new IOException("The files are incompatible");
        }
        RasterFileInformation endFile = outputFile;
        if (endFile == null) {
            endFile = new RasterFileInformation(outputFileSet, outputFileName,
                    outputFileSet.getPath() + outputFileSet.getName() + separator + outputFileName, null);
        }
        // A false result throws before any band is opened, so nothing is written and no source is
        // locked by a read yet.
        if (!endFile.createNewFile(rasterFileList.get(0), gdalconstConstants.GDT_Float32, NO_DATA)) {
            throw new IOException("Error Creating new File");
        }
        int xSize = rasterFileList.get(0).getNCols();
        int ySize = rasterFileList.get(0).getNRows();
        // The buffers are allocated once and reused for every row; rows[k] holds the current row
        // of source k.
        float[][] rows = new float[rasterFileList.size()][xSize];
        float[] cells = new float[rasterFileList.size()];
        boolean[] valid = new boolean[rasterFileList.size()];
        float[] outputRow = new float[xSize];
        try {
            Band bandOut = endFile.getBand(gdalconstConstants.GA_Update);
            for (int i = 0; i < ySize; i++) {
                for (int k = 0; k < rasterFileList.size(); k++) {
                    rasterFileList.get(k).readRaster(0, i, xSize, 1, rows[k]);
                }
                for (int j = 0; j < xSize; j++) {
                    for (int k = 0; k < rasterFileList.size(); k++) {
                        cells[k] = rows[k][j];
                        // Each source is tested against its own no-data value, by exact float
                        // equality.
                        valid[k] = rows[k][j] != rasterFileList.get(k).getNoDataValue();
                    }
                    // cells and valid are overwritten at the next column, so computeCell must not
                    // keep references to them.
                    outputRow[j] = computeCell(cells, valid);
                }
                bandOut.WriteRaster(0, i, xSize, 1, outputRow);
                if (workerStatus != null) {
                    // With 200 rows, finishing row i=49 reports 100*50/200 = 25 percent.
                    workerStatus.refreshPercentage(100.0f * (i + 1) / ySize);
                }
            }
        } finally {
            // Runs even when a read or write throws, so every source and the output are unlocked
            // on any path.
            for (RasterFileInformation iFile : rasterFileList) {
                iFile.unlock();
            }
            endFile.unlock();
        }
        // Refresh and used=true happen only after every row has been written without error.
        endFile.refresh();
        used = true;
    }

    /**
     * @return the output cell for the sources' cells at one place, or NO_DATA
     */
    protected float computeCell(float[] cells, boolean[] valid) {
        // By default every cell is NO_DATA; subclasses override this to combine the values.
        return NO_DATA;
    }

    /**
     * A deleted source can no longer be combined.
     */
    @Override
    public void notifyDelete(RasterFileInformation file) {
        // List.remove drops only the first entry equal to the file.
        rasterFileList.remove(file);
    }

    @Override
    public void run() {
        try {
            // Storage and file are refreshed only when an output file is set; a file that
            // writeCellwise built itself is not refreshed here.
            write();
            if (outputFile != null) {
                outputFile.getRasterFileInformationStorage().refreshConnectionFileChanger(this);
                outputFile.refresh();
            }
            if (workerStatus != null) {
                workerStatus.endProgress();
            }
        } catch (Exception e) {
            // Exceptions are not rethrown: they are logged and reported to the worker status, so a
            // thread running this ends normally.
            ErrorLogger.getInstance().logError(getClass().toString(), "run", getConnectionName(), e);
            if (workerStatus != null) {
                workerStatus.errorProcess(e);
            }
        }
    }

    @Override
    public String toString() {
        return getConnectionName() + " " + outputFileName;
    }
}
