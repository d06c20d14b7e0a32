/*
 * Takes a file's lower and upper quartile from the value counts, as the 0.25 and 0.75 percentiles.
 * It waits on the dependency checker and requires the counts reader to be read already. Each
 * quartile is interpolated between neighbouring sorted cells. Both values are saved to and
 * restored from one XML element and shown as two table rows.
 */
package org.wellelia.inforeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.wellelia.RasterFileInformation;

/**
 * The lower (25 %) and the upper (75 %) quartile of the valid values of a file, interpolated
 * between neighbouring values.
 */
public class QuartileValues extends AbstractInfoReader {

    private float lowQuartile;
    private float highQuartile;

    public float getLowQuartile() {
        return lowQuartile;
    }

    public float getHighQuartile() {
        return highQuartile;
    }

    @Override
    public List<String> getDependencies() {
        List<String> depList = new ArrayList<String>();
        depList.add(EInfo.countValues.toString());
        return depList;
    }

    @Override
    public String getInfoId() {
        return EInfo.quartileValues.toString();
    }

    @Override
    public void readInfos(RasterFileInformation file) throws IOException {
        if (dependencer != null) {
            // The counts are fetched only after this call, so the checker can act on the
            // countValues dependency first.
            dependencer.checkInfoDependencies(this);
        }
        CountValues countValues = CountValues.getReadCountValues(file);
        // For the cells 1,1,3,5 the rank 0.75 lies between two 1s and gives 1. The upper quartile
        // at rank 2.25 lies between 3 and 5 and gives 3 + (5 - 3) * 0.25 = 3.5.
        lowQuartile = countValues.getPercentile(0.25f);
        highQuartile = countValues.getPercentile(0.75f);
        read = true;
    }

    @Override
    public Element getInfoElement() {
        Element eInfo = new Element(getInfoId());
        eInfo.setAttribute("readed", Boolean.toString(read));
        eInfo.setAttribute("low", Float.toString(lowQuartile));
        eInfo.setAttribute("high", Float.toString(highQuartile));
        return eInfo;
    }

    @Override
    public void setInfos(Element eInfo) {
        // Restores the read flag exactly as saved, independent of the two parsed quartile values.
        read = Boolean.parseBoolean(eInfo.getAttributeValue("readed"));
        lowQuartile = Float.parseFloat(eInfo.getAttributeValue("low"));
        highQuartile = Float.parseFloat(eInfo.getAttributeValue("high"));
    }

    @Override
    public Vector<Vector<String>> getInfos() {
        Vector<Vector<String>> dataVec = new Vector<Vector<String>>();
        if (read) {
            dataVec.add(new Vector<String>(List.of("Lower quartile", Float.toString(lowQuartile))));
            dataVec.add(new Vector<String>(List.of("Upper quartile", Float.toString(highQuartile))));
        }
        return dataVec;
    }
}
