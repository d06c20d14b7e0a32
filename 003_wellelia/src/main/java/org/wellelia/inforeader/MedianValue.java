/*
 * Takes the median of a file's valid values from the value counts, as the 0.5 percentile. It waits
 * on the dependency checker, then reads the counts reader, which must already be read. The result
 * is stored as a single float, saved to and restored from an XML element, and shown as a single
 * table row.
 */
package org.wellelia.inforeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.wellelia.RasterFileInformation;

/**
 * The median of the valid values of a file (the mean of the two middle ones for an even count).
 */
public class MedianValue extends AbstractInfoReader {

    private float medianValue;

    public float getMedianValue() {
        return medianValue;
    }

    @Override
    public List<String> getDependencies() {
        List<String> depList = new ArrayList<String>();
        depList.add(EInfo.countValues.toString());
        return depList;
    }

    @Override
    public String getInfoId() {
        return EInfo.medianValue.toString();
    }

    @Override
    public void readInfos(RasterFileInformation file) throws IOException {
        if (dependencer != null) {
            dependencer.checkInfoDependencies(this);
        }
        // Interpolating at 0.5 averages the two middle cells for an even count, e.g. 1,1,3,5 gives
        // (1 + 3) / 2 = 2. For an odd count it hits the middle cell exactly.
        medianValue = CountValues.getReadCountValues(file).getPercentile(0.5f);
        read = true;
    }

    @Override
    public Element getInfoElement() {
        Element eInfo = new Element(getInfoId());
        eInfo.setAttribute("readed", Boolean.toString(read));
        eInfo.setAttribute("median", Float.toString(medianValue));
        return eInfo;
    }

    @Override
    public void setInfos(Element eInfo) {
        read = Boolean.parseBoolean(eInfo.getAttributeValue("readed"));
        // A missing or non-numeric "median" attribute throws a runtime exception rather than an
        // IOException.
        medianValue = Float.parseFloat(eInfo.getAttributeValue("median"));
    }

    @Override
    public Vector<Vector<String>> getInfos() {
        Vector<Vector<String>> dataVec = new Vector<Vector<String>>();
        if (read) {
            // No rows at all while the info is unread.
            dataVec.add(new Vector<String>(List.of("Median", Float.toString(medianValue))));
        }
        return dataVec;
    }
}
