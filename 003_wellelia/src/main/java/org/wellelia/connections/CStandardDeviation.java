/*
 * Writes, for each place, the population standard deviation of the sources that hold data there.
 */
package org.wellelia.connections;

import java.io.IOException;

import org.jdom.JDOMException;
import org.wellelia.RasterFileException;

/**
 * Writes the population standard deviation of the sources' valid cells at each place; no data
 * where no source has data.
 */
public class CStandardDeviation extends AbstractConnection {

    @Override
    public String getConnectionName() {
        return EConnection.standardDeviation.toString();
    }

    @Override
    public void write() throws IOException, JDOMException, RasterFileException {
        writeCellwise();
    }

    @Override
    protected float computeCell(float[] cells, boolean[] valid) {
        int valueCount = 0;
        double sum = 0;
        double sqrSum = 0;
        for (int k = 0; k < cells.length; k++) {
            if (valid[k]) {
                valueCount++;
                sum += cells[k];
                sqrSum += cells[k] * cells[k];
            }
        }
        // A cell where every source lacks data gets NO_DATA instead of dividing by zero.
        if (valueCount == 0) {
            return NO_DATA;
        }
        double mean = sum / valueCount;
        // Uses mean of squares minus square of mean, clamped at 0 against small negative rounding
        // results. For valid values 2 and 4: sum 6, squares 20, mean 3, 20/2 - 9 = 1, giving 1.
        return (float) Math.sqrt(Math.max(0, sqrSum / valueCount - mean * mean));
    }
}
