/*
 * Computes Pearson's correlation between the first two sources, and stores the result on the
 * connection instead of writing a raster. write reads both sources row by row, sums over the cells
 * where both hold data, and sets the coefficient field. getConnectionElement saves that field as
 * an attribute. getData reads the value back from the first connection element in the output
 * file's storage. Further sources are not read, but check still requires them to match the first
 * source's size.
 */
package org.wellelia.infoconnections;

import java.io.IOException;

import org.jdom.Element;
import org.wellelia.RasterFileInformation;
import org.wellelia.connections.AbstractConnection;
import org.wellelia.connections.EConnection;
import org.wellelia.helpers.AttributeTable;

/**
 * Pearson's correlation coefficient of the first two sources over the cells where both hold
 * data. It writes no raster: the coefficient is kept in the connection element.
 */
public class PearsonCorrelation extends AbstractConnection implements InfoConnection {

    private static final String COEFFICIENT = "coefficient";

    /**
     * NaN until write has finished.
     */
    private double coefficient = Double.NaN;

    @Override
    public String getConnectionName() {
        return EConnection.pearsonCorrelation.toString();
    }

    @Override
    public Element getConnectionElement() {
        Element eCon = super.getConnectionElement();
        eCon.setAttribute(COEFFICIENT, Double.toString(coefficient));
        return eCon;
    }

    @Override
    public AttributeTable getData() {
        AttributeTable dataMap = super.getData();
        if (outputFile != null) {
            try {
                // The value is taken from the first stored connection element. If reading the
                // storage throws IOException, the table is returned without it.
                Element eCon = outputFile.getRasterFileInformationStorage().getConnectionElements().get(0);
                dataMap.put("Pearson correlation", eCon.getAttributeValue(COEFFICIENT));
            } catch (IOException e) {
                return dataMap;
            }
        }
        return dataMap;
    }

    @Override
    public void write() throws IOException {
        if (workerStatus != null) {
            workerStatus.startProcess();
            workerStatus.setProgressName(toString());
        }
        // Fewer than two sources, or sources of different sizes, throw before any raster is read.
        if (rasterFileList.size() < 2 || !check()) {
            throw new IOException("The files are incompatible");
        }
        RasterFileInformation first = rasterFileList.get(0);
        RasterFileInformation second = rasterFileList.get(1);
        int xSize = first.getNCols();
        int ySize = first.getNRows();
        float[] row1 = new float[xSize];
        float[] row2 = new float[xSize];
        long n = 0;
        double sum1 = 0, sum2 = 0, sqrSum1 = 0, sqrSum2 = 0, prodSum = 0;
        try {
            for (int i = 0; i < ySize; i++) {
                first.readRaster(0, i, xSize, 1, row1);
                second.readRaster(0, i, xSize, 1, row2);
                for (int j = 0; j < xSize; j++) {
                    // A place counts only if both sources hold data there; each source is checked
                    // against its own no-data value.
                    if (row1[j] != first.getNoDataValue() && row2[j] != second.getNoDataValue()) {
                        n++;
                        sum1 += row1[j];
                        sum2 += row2[j];
                        sqrSum1 += row1[j] * row1[j];
                        sqrSum2 += row2[j] * row2[j];
                        prodSum += row1[j] * row2[j];
                    }
                }
                if (workerStatus != null) {
                    workerStatus.refreshPercentage(100.0f * (i + 1) / ySize);
                }
            }
        } finally {
            first.unlock();
            second.unlock();
        }
        // n·Σxy − Σx·Σy over the root of the product of the two variance terms. For x = 1,2,3 and
        // y = 2,4,6: 84 − 72 = 12, and √(6·24) = 12, giving 1. With no counted cells, or a
        // constant source, this is 0/0 and gives NaN.
        coefficient = (n * prodSum - sum1 * sum2)
                / Math.sqrt((n * sqrSum1 - sum1 * sum1) * (n * sqrSum2 - sum2 * sum2));
        // Set only after the loop completes. No output raster is written.
        used = true;
    }
}
