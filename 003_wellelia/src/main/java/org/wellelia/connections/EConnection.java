package org.wellelia.connections;

/**
 * The built-in connections; the names are the connections' ids.
 */
public enum EConnection {
    /**
     * These names become element names of saved connections.
     */
    indexation, errorIndexation, subtraction, standardDeviation, coefficientOfVariation, pearsonCorrelation
}
