package org.wellelia;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * A raster file on disk, opened through GDAL on demand. getBand, getDataset and getDriver open the
 * file for the calling thread and count a lock; unlock releases it and closes that thread's
 * dataset. A file that does not exist yet is allowed, since outputs are created later.
 */
public abstract class RasterFile {

    static {
        // Drivers are registered once when the class loads, before any gdal.Open.
        gdal.AllRegister();
    }

    private File file;
    /** GDAL datasets must not be shared between threads, so every thread opens its own. */
    private final Map<Thread, Dataset> datasets = new HashMap<Thread, Dataset>();
    /**
     * This holds the access mode each thread's dataset was opened with.
     */
    private final Map<Thread, Integer> accesses = new HashMap<Thread, Integer>();
    private int nCols;
    private int nRows;
    private float noDataValue;
    /**
     * The header is cached until refresh, relocateFile or renameTo clears it.
     */
    private boolean headerRead = false;

    public RasterFile(String fullName) {
        file = new File(fullName);
    }

    public RasterFile(RasterFile oldFile) {
        this(oldFile.getAbsolutePath());
    }

    public RasterFile(RasterFile oldFile, String newFullName) {
        this(newFullName);
    }

    public abstract boolean isLocked();

    public abstract void setLock(boolean locked);

    /**
     * Opens the file for the calling thread (once) and counts a lock.
     * @param access gdalconstConstants.GA_ReadOnly or GA_Update
     * @return the dataset of the calling thread
     * @throws IOException when GDAL cannot open the file
     */
    public synchronized Dataset getDataset(int access) throws IOException {
        Thread thread = Thread.currentThread();
        Dataset dataset = datasets.get(thread);
        // A dataset is reused for the same mode, or for a read-only request, since an update
        // dataset can also be read. A read-only dataset asked for update is closed and reopened.
        if (dataset != null && (accesses.get(thread) == access || access == gdalconstConstants.GA_ReadOnly)) {
            return dataset;
        }
        if (dataset != null) {
            dataset.delete();
        } else {
            // The lock is taken only at a thread's first open. A reopen in another mode keeps it.
            setLock(true);
        }
        dataset = gdal.Open(getAbsolutePath(), access);
        if (dataset == null) {
            // The old dataset is already closed at this point, so the thread's entry and lock are
            // dropped before throwing.
            datasets.remove(thread);
            setLock(false);
            throw new IOException("Can't open " + getAbsolutePath() + ": " + gdal.GetLastErrorMsg());
        }
        datasets.put(thread, dataset);
        accesses.put(thread, access);
        return dataset;
    }

    public Band getBand(int access) throws IOException {
        return getDataset(access).GetRasterBand(1);
    }

    public Driver getDriver(int access) throws IOException {
        return getDataset(access).GetDriver();
    }

    /**
     * Releases the lock of the calling thread and closes its dataset, which writes pending data.
     */
    public synchronized void unlock() {
        // Nothing happens when the thread holds no dataset, so extra calls never release a lock
        // twice.
        Dataset dataset = datasets.remove(Thread.currentThread());
        accesses.remove(Thread.currentThread());
        if (dataset != null) {
            dataset.delete();
            setLock(false);
        }
    }

    /**
     * Creates a GTiff of the template's size, geotransform and projection at this file's path.
     * @return true if the file was created
     */
    public boolean createNewFile(RasterFile template, int dataType, double noData) {
        // The template is opened on its own, apart from any thread's dataset of it.
        Dataset source = gdal.Open(template.getAbsolutePath(), gdalconstConstants.GA_ReadOnly);
        if (source == null) {
            return false;
        }
        Dataset created = gdal.GetDriverByName("GTiff").Create(getAbsolutePath(),
                source.getRasterXSize(), source.getRasterYSize(), 1, dataType);
        if (created == null) {
            source.delete();
            return false;
        }
        created.SetGeoTransform(source.GetGeoTransform());
        created.SetProjection(source.GetProjection());
        created.GetRasterBand(1).SetNoDataValue(noData);
        // Every cell starts as no data until it is written.
        created.GetRasterBand(1).Fill(noData);
        // Closing the dataset writes it to disk before refresh lets the header be read again.
        created.delete();
        source.delete();
        refresh();
        return true;
    }

    /**
     * Reads size and no data value of the file again.
     */
    public void refresh() {
        headerRead = false;
    }

    /**
     * This is synchronized, so concurrent first calls open the file only once.
     */
    private synchronized void readHeader() throws IOException {
        if (headerRead) {
            return;
        }
        Dataset dataset = gdal.Open(getAbsolutePath(), gdalconstConstants.GA_ReadOnly);
        if (dataset == null) {
            throw new IOException("Can't open " + getAbsolutePath() + ": " + gdal.GetLastErrorMsg());
        }
        nCols = dataset.getRasterXSize();
        nRows = dataset.getRasterYSize();
        Double[] value = new Double[1];
        dataset.GetRasterBand(1).GetNoDataValue(value);
        // GDAL leaves the value null when the band has no no-data value. NaN is used instead.
        noDataValue = value[0] == null ? Float.NaN : value[0].floatValue();
        dataset.delete();
        headerRead = true;
    }

    public int getNCols() throws IOException {
        readHeader();
        return nCols;
    }

    public int getNRows() throws IOException {
        readHeader();
        return nRows;
    }

    public float getNoDataValue() throws IOException {
        readHeader();
        return noDataValue;
    }

    public File getFileRef() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean delete() {
        return file.delete();
    }

    /**
     * Points this object to another path without touching the disk.
     */
    public void relocateFile(String fullPath) {
        // Datasets that are already open keep the old path until they are unlocked.
        file = new File(fullPath);
        refresh();
    }

    public boolean renameTo(File dest) throws IOException {
        // If the rename fails, this object keeps pointing at the old path.
        if (!file.renameTo(dest)) {
            return false;
        }
        file = dest;
        refresh();
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Absolute files are compared, so a relative and an absolute name of the same path are
        // equal. hashCode uses the same key.
        return obj instanceof RasterFile && file.getAbsoluteFile().equals(((RasterFile) obj).getFileRef().getAbsoluteFile());
    }

    @Override
    public int hashCode() {
        return file.getAbsoluteFile().hashCode();
    }
}
