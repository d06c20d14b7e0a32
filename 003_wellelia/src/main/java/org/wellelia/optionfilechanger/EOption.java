/*
 * Declares two option kinds as enum constants: normalizing and copy.
 */
package org.wellelia.optionfilechanger;

public enum EOption {
    normalizing, copy
}
