package org.wellelia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.gdal.gdalconst.gdalconstConstants;

/**
 * Small ESRI ASCII grids for the tests, and reading a raster back.
 */
public final class Grids {

    private Grids() {
    }

    /**
     * Writes a grid with cell size 1 and no data -9999; rows are given top to bottom.
     */
    public static File write(File folder, String name, float[][] rows) throws IOException {
        StringBuilder text = new StringBuilder();
        // ncols comes from the first row, so rows must be non-empty and all of the same length.
        text.append("ncols ").append(rows[0].length).append("\nnrows ").append(rows.length)
                .append("\nxllcorner 0\nyllcorner 0\ncellsize 1\nNODATA_value -9999\n");
        for (float[] row : rows) {
            for (float value : row) {
                // Values print as Java floats, so 2 is written as 2.0 and no data as -9999.0.
                text.append(value).append(' ');
            }
            text.append('\n');
        }
        File file = new File(folder, name);
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    /**
     * @return the cells of the raster, rows top to bottom
     */
    public static float[][] read(RasterFile file) throws IOException {
        float[][] rows = new float[file.getNRows()][file.getNCols()];
        try {
            for (int i = 0; i < rows.length; i++) {
                // One row per call: offset 0, row i, full width, height 1, into rows[i].
                file.getBand(gdalconstConstants.GA_ReadOnly).ReadRaster(0, i, rows[i].length, 1, rows[i]);
            }
        } finally {
            // The file is unlocked even when a read fails.
            file.unlock();
        }
        return rows;
    }
}
