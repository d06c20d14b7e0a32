/*
 * Finds the largest number of decimal places among the distinct valid values in a file's counts.
 * The result is stored as one integer and turned into a DecimalFormat pattern on request. The
 * reader waits on the dependency checker and requires the counts reader to be read already.
 * Equal-breaks classification takes the pattern from here to format its class bounds.
 */
package org.wellelia.inforeader;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.wellelia.RasterFileInformation;

/**
 * The largest number of decimal places among the values of a file.
 */
public class PrecisionValues extends AbstractInfoReader {

    /**
     * Never negative: readInfos starts its maximum at 0.
     */
    private int maxPrecision = 0;

    public int getMaxPrecision() {
        return maxPrecision;
    }

    /**
     * @return a DecimalFormat pattern with the file's decimal places, e.g. "0.##" for two
     */
    public String getPrecisionRegex() {
        // 0 places gives "0" with no decimal point; 3 places gives "0.###".
        StringBuilder pattern = new StringBuilder("0");
        if (maxPrecision > 0) {
            pattern.append('.');
        }
        for (int i = 0; i < maxPrecision; i++) {
            pattern.append('#');
        }
        return pattern.toString();
    }

    @Override
    public List<String> getDependencies() {
        List<String> depList = new ArrayList<String>();
        depList.add(EInfo.countValues.toString());
        return depList;
    }

    @Override
    public String getInfoId() {
        return EInfo.precisionValues.toString();
    }

    @Override
    public void readInfos(RasterFileInformation file) throws IOException {
        if (dependencer != null) {
            dependencer.checkInfoDependencies(this);
        }
        int precision = 0;
        // Each distinct value is counted once, however many cells hold it.
        for (Float iValue : CountValues.getReadCountValues(file).getCountValues().keySet()) {
            // The value's shortest float text is parsed and its trailing zeros are dropped before
            // the scale is taken. For 2.50f, "2.5" has scale 1. For 100.0f the stripped form is
            // 1E+2 with scale -2, which the max with 0 cuts off.
            precision = Math.max(precision, new BigDecimal(iValue.toString()).stripTrailingZeros().scale());
        }
        maxPrecision = precision;
        read = true;
    }

    @Override
    public Element getInfoElement() {
        Element eInfo = new Element(getInfoId());
        eInfo.setAttribute("readed", Boolean.toString(read));
        eInfo.setAttribute("maxPrecision", Integer.toString(maxPrecision));
        return eInfo;
    }

    @Override
    public void setInfos(Element eInfo) {
        read = Boolean.parseBoolean(eInfo.getAttributeValue("readed"));
        // A non-integer or missing "maxPrecision" attribute throws NumberFormatException.
        maxPrecision = Integer.parseInt(eInfo.getAttributeValue("maxPrecision"));
    }

    @Override
    public Vector<Vector<String>> getInfos() {
        Vector<Vector<String>> dataVec = new Vector<Vector<String>>();
        if (read) {
            Vector<String> rowVec = new Vector<String>();
            rowVec.add("Decimal places");
            rowVec.add(Integer.toString(maxPrecision));
            dataVec.add(rowVec);
        }
        return dataVec;
    }
}
