package org.wellelia.optionfilechanger;

/**
 * An option that reclassifies a file into a number of classes.
 */
public interface BreaksValues {

    /**
     * The number of classes the option reclassifies into.
     */
    int getNumOfClasses();

    void setNumOfClasses(int numOfClasses);
}
