/*
 * Enumerates the info reader ids; their toString names key readers and name XML elements.
 */
package org.wellelia.inforeader;

/**
 * InfoReader enumeration
 */
public enum EInfo{
    precisionValues,
    minMaxValue,
    meanValue,
    standardDeviationValue,
    medianValue,
    quartileValues,
    countValues,
    equalBreaksValues,
    jenksOptimalBreaks,
}
