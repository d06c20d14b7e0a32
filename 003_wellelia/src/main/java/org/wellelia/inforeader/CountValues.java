/*
 * Counts how often each valid cell value occurs in a raster file, scanning it row by row, and
 * keeps the counts in a map sorted by value. The readers for minimum and maximum, median,
 * quartiles and precision all depend on this one. They fetch it through getReadCountValues, and
 * most of them derive their values with getPercentile. The counts can also be saved to and
 * restored from an XML element with one child per value.
 */
package org.wellelia.inforeader;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.jdom.DataConversionException;
import org.jdom.Element;
import org.wellelia.RasterFileInformation;

/**
 * How often each value occurs among the valid cells of a file, sorted by value.
 */
public class CountValues extends AbstractInfoReader {

    /**
     * Sorted by value ascending; Float ordering keeps -0.0 and 0.0 as two separate keys.
     */
    private TreeMap<Float, Long> countValues = new TreeMap<Float, Long>();

    /**
     * @return the read countValues info of the file
     * @throws IOException when the file has no read countValues info
     */
    static CountValues getReadCountValues(RasterFileInformation file) throws IOException {
        // Looks the reader up by id on the file, so a reader that exists but is still unread is
        // rejected just like a missing one.
        InfoReader countValues = file.getInfoReader(EInfo.countValues.toString());
        if (countValues == null || !countValues.isRead()) {
            throw new IOException("countValues of " + file.getName() + " not read");
        }
        return (CountValues) countValues;
    }

    public Map<Float, Long> getCountValues() {
        return countValues;
    }

    /**
     * The value at the given share of the sorted valid cells, interpolated between neighbours:
     * 0 gives the minimum, 0.5 the median, 1 the maximum.
     */
    float getPercentile(float share) {
        // Total number of valid cells, summed over all counts.
        long total = 0;
        for (Long iCount : countValues.values()) {
            total += iCount;
        }
        // Fractional rank in the sorted cells, e.g. share 0.5 over the cells 1,1,3,5 gives 0.5 * 3
        // = 1.5, so lowIndex is 1.
        double position = share * (total - 1);
        long lowIndex = (long) Math.floor(position);
        Float low = null;
        long seen = 0;
        // Walks the counts in order. low becomes the value at rank lowIndex; the first value whose
        // running count passes lowIndex + 1 is the next one up. For 1,1,3,5: value 1 covers ranks
        // 0 and 1, so low = 1, and value 3 reaches rank 2, giving 1 + (3 - 1) * 0.5 = 2.
        for (Map.Entry<Float, Long> iEntry : countValues.entrySet()) {
            seen += iEntry.getValue();
            if (low == null && lowIndex < seen) {
                low = iEntry.getKey();
            }
            if (low != null && lowIndex + 1 < seen) {
                return (float) (low + (iEntry.getKey() - low) * (position - lowIndex));
            }
        }
        // Reached when no value lies above lowIndex, as for share 1, where low is the largest
        // value.
        return low;
    }

    @Override
    public String getInfoId() {
        return EInfo.countValues.toString();
    }

    @Override
    public void readInfos(RasterFileInformation file) throws IOException {
        // The counts go into a new map, which replaces the field only after the whole scan, so a
        // failed read leaves the previous counts in place.
        TreeMap<Float, Long> counts = new TreeMap<Float, Long>();
        int xSize = file.getNCols();
        int ySize = file.getNRows();
        float noData = file.getNoDataValue();
        float[] row = new float[xSize];
        try {
            for (int y = 0; y < ySize; y++) {
                file.readRaster(0, y, xSize, 1, row);
                for (float iValue : row) {
                    // Cells equal to the no-data value and NaN cells are left out of every count.
                    if (iValue != noData && !Float.isNaN(iValue)) {
                        Long count = counts.get(iValue);
                        counts.put(iValue, count == null ? 1L : count + 1);
                    }
                }
                if (workerStatus != null) {
                    // Progress in percent after each row, e.g. row 50 of 200 reports 25.
                    workerStatus.refreshPercentage(100.0f * (y + 1) / ySize);
                }
            }
        } finally {
            // The file is unlocked whether the scan ends normally or throws.
            file.unlock();
        }
        countValues = counts;
        read = true;
    }

    @Override
    public Element getInfoElement() {
        Element eInfo = new Element(getInfoId());
        eInfo.setAttribute("readed", Boolean.toString(read));
        if (read) {
            for (Map.Entry<Float, Long> iEntry : countValues.entrySet()) {
                Element eValue = new Element("value");
                eValue.setAttribute("value", iEntry.getKey().toString());
                eValue.setAttribute("count", iEntry.getValue().toString());
                eInfo.addContent(eValue);
            }
        }
        return eInfo;
    }

    @Override
    public void setInfos(Element eInfo) throws IOException {
        // Unlike readInfos, the existing map is cleared and refilled in place. A value or count
        // that is not a number stops the fill and surfaces as an IOException.
        read = Boolean.parseBoolean(eInfo.getAttributeValue("readed"));
        countValues.clear();
        try {
            for (Object iObject : eInfo.getChildren("value")) {
                Element eValue = (Element) iObject;
                countValues.put(eValue.getAttribute("value").getFloatValue(), eValue.getAttribute("count").getLongValue());
            }
        } catch (DataConversionException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Vector<Vector<String>> getInfos() {
        Vector<Vector<String>> dataVec = new Vector<Vector<String>>();
        if (read) {
            for (Map.Entry<Float, Long> iEntry : countValues.entrySet()) {
                Vector<String> rowVec = new Vector<String>();
                rowVec.add(iEntry.getKey().toString());
                rowVec.add(iEntry.getValue().toString());
                dataVec.add(rowVec);
            }
        }
        return dataVec;
    }

    @Override
    public void setUnread() {
        countValues.clear();
        read = false;
    }
}
