/*
 * Takes a file's smallest and largest valid value from the value counts. It waits on the
 * dependency checker and then reads the counts reader, which must already be read. Both values are
 * saved to and restored from one XML element and shown as two table rows. Equal-breaks
 * classification reads the two values as the ends of its range.
 */
package org.wellelia.inforeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.wellelia.RasterFileInformation;

/**
 * The smallest and the largest valid value of a file.
 */
public class MinMaxValues extends AbstractInfoReader {

    private float minValue;
    private float maxValue;

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    @Override
    public List<String> getDependencies() {
        List<String> depList = new ArrayList<String>();
        depList.add(EInfo.countValues.toString());
        return depList;
    }

    @Override
    public String getInfoId() {
        return EInfo.minMaxValue.toString();
    }

    @Override
    public void readInfos(RasterFileInformation file) throws IOException {
        if (dependencer != null) {
            dependencer.checkInfoDependencies(this);
        }
        CountValues countValues = CountValues.getReadCountValues(file);
        // Percentile 0 is the first key of the sorted counts and percentile 1 the last key, e.g.
        // counts for 1,1,3,5 give 1 and 5.
        minValue = countValues.getPercentile(0);
        maxValue = countValues.getPercentile(1);
        read = true;
    }

    @Override
    public Element getInfoElement() {
        Element eInfo = new Element(getInfoId());
        eInfo.setAttribute("readed", Boolean.toString(read));
        eInfo.setAttribute("minimum", Float.toString(minValue));
        eInfo.setAttribute("maximum", Float.toString(maxValue));
        return eInfo;
    }

    @Override
    public void setInfos(Element eInfo) {
        // The read flag is restored from the element as it was saved, so a saved unread info stays
        // unread even though the min and max attributes are parsed.
        read = Boolean.parseBoolean(eInfo.getAttributeValue("readed"));
        minValue = Float.parseFloat(eInfo.getAttributeValue("minimum"));
        maxValue = Float.parseFloat(eInfo.getAttributeValue("maximum"));
    }

    @Override
    public Vector<Vector<String>> getInfos() {
        Vector<Vector<String>> dataVec = new Vector<Vector<String>>();
        if (read) {
            dataVec.add(new Vector<String>(List.of("Minimum", Float.toString(minValue))));
            // Rows are listed in a fixed order: minimum first, then maximum.
            dataVec.add(new Vector<String>(List.of("Maximum", Float.toString(maxValue))));
        }
        return dataVec;
    }
}
