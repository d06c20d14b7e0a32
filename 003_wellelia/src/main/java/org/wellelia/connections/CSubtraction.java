package org.wellelia.connections;

import java.io.IOException;

import org.jdom.JDOMException;
import org.wellelia.RasterFileException;

/**
 * Writes the first source minus the second, cell by cell; no data where either has no data.
 */
public class CSubtraction extends AbstractConnection {

    @Override
    public String getConnectionName() {
        return EConnection.subtraction.toString();
    }

    @Override
    public void write() throws IOException, JDOMException, RasterFileException {
        writeCellwise();
    }

    @Override
    protected float computeCell(float[] cells, boolean[] valid) {
        // Needs at least two sources; any beyond the second are ignored. Cells 5 and 3 give 2.
        return valid[0] && valid[1] ? cells[0] - cells[1] : NO_DATA;
    }
}
