package org.wellelia.connections;

/**
 * The indexation: the error indexation in its NORMAL case, under its own connection name.
 */
public class CIndexation extends CErrorIndexation {

    /**
     * How the weighted files are combined: summed, or multiplied as value^weight.
     */
    public static enum AggregationMethod {
        ADDITIVE, GEOMETRIC
    }

    /**
     * Computes exactly as the error indexation; only the saved and shown name differs.
     */
    @Override
    public String getConnectionName() {
        return EConnection.indexation.toString();
    }
}
