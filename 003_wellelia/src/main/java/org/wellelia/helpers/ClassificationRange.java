/*
 * Holds the fixed low and high value of one class, set at construction.
 */
package org.wellelia.helpers;

/**
 * The value range of one class.
 */
public class ClassificationRange {

    private final float lowValue;
    private final float highValue;

    public ClassificationRange(float lowValue, float highValue) {
        this.lowValue = lowValue;
        this.highValue = highValue;
    }

    public float getLowValue() {
        return lowValue;
    }

    public float getHighValue() {
        return highValue;
    }
}
