package org.wellelia.optionfilechanger;

import java.util.ArrayList;
import java.util.List;

import org.wellelia.inforeader.EInfo;

/**
 * Reclassifies each raster cell into the equal-width class it falls in, writing class numbers
 * 1..n into a byte raster.
 */
public class EqualBreaks extends JenksOptimalBreaks {

    /**
     * Option id, also used as the option's element name.
     */
    public static final String EQUAL_BREAKS = "equalBreaks";

    @Override
    public List<String> getInfoDependencies() {
        List<String> retList = new ArrayList<String>();
        retList.add(EInfo.equalBreaksValues.toString());
        return retList;
    }

    @Override
    public String getOptionId() {
        return EQUAL_BREAKS;
    }
}
