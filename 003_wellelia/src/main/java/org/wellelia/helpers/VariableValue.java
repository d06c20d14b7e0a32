package org.wellelia.helpers;

/**
 * A settings value handed to an info reader.
 */
public class VariableValue<T> {

    private final T variable;

    /**
     * The reference is final; the object it points to may still change.
     */
    public VariableValue(T variable) {
        this.variable = variable;
    }

    public T getVariable() {
        return variable;
    }
}
