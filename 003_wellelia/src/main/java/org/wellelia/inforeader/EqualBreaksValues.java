/*
 * Splits the range from a file's minimum to its maximum into the configured number of classes of
 * equal width. It waits on the dependency checker, requires the min/max and precision readers to
 * be read, and takes the display pattern from the precision reader. The class bounds are then
 * written into the range list it inherits from the Jenks breaks reader.
 */
package org.wellelia.inforeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.wellelia.RasterFileInformation;
import org.wellelia.helpers.ClassificationRange;

/**
 * Splits the range between the minimum and the maximum of a file into classes of equal width.
 */
public class EqualBreaksValues extends JenksOptimalBreaksValues {

    private static final long serialVersionUID = 1L;

    @Override
    public List<String> getDependencies() {
        // Both infos are read in readInfos, so a run must schedule them first.
        List<String> depList = new ArrayList<String>();
        depList.add(EInfo.minMaxValue.toString());
        depList.add(EInfo.precisionValues.toString());
        return depList;
    }

    @Override
    public String getInfoId() {
        return EInfo.equalBreaksValues.toString();
    }

    @Override
    public Element getInfoElement() {
        Element eInfo = super.getInfoElement();
        // Renames the element produced by the superclass to this reader's id.
        eInfo.setName(getInfoId());
        return eInfo;
    }

    @Override
    public void readInfos(RasterFileInformation file) throws IOException {
        if (dependencer != null) {
            // Called before the other readers are looked up, giving the checker the chance to act
            // on this reader's dependencies first.
            dependencer.checkInfoDependencies(this);
        }
        InfoReader minMax = file.getInfoReader(EInfo.minMaxValue.toString());
        InfoReader precision = file.getInfoReader(EInfo.precisionValues.toString());
        if (minMax == null || !minMax.isRead() || precision == null || !precision.isRead()) {
            throw new IOException("EqualBreaksValues: readInfos: minMaxValue or precisionValues not read");
        }
        // Stored in the inherited precisionString field as the display pattern of the class
        // bounds.
        precisionString = ((PrecisionValues) precision).getPrecisionRegex();
        float min = ((MinMaxValues) minMax).getMinValue();
        float max = ((MinMaxValues) minMax).getMaxValue();
        int numOfClasses = getNumOfClasses();
        float width = (max - min) / numOfClasses;
        getRangeList().clear();
        // Example: min 0, max 10 and 4 classes give a width of 2.5 and the ranges 0-2.5, 2.5-5,
        // 5-7.5 and 7.5-10. The last upper bound is set to max directly, so float rounding of min
        // + n * width cannot leave it short of max.
        for (int i = 0; i < numOfClasses; i++) {
            float high = i == numOfClasses - 1 ? max : min + (i + 1) * width;
            getRangeList().add(new ClassificationRange(min + i * width, high));
        }
        read = true;
    }
}
