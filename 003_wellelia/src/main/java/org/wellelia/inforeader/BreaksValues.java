package org.wellelia.inforeader;

import java.util.List;

import org.wellelia.helpers.ClassificationRange;
import org.wellelia.helpers.VariableValue;

/**
 * An info that splits the values of a file into classes.
 */
public interface BreaksValues {

    /**
     * The number of classes the values are split into when the info is read.
     */
    int getNumOfClasses();

    void setNumOfClasses(int numOfClasses);

    List<ClassificationRange> getRangeList();

    void setVariableList(List<VariableValue<String>> variableList);
}
