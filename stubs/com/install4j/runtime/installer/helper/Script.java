// Stand-in for the installer host (install4j): the base class of the compiled installer scripts.
package com.install4j.runtime.installer.helper;

import java.io.Serializable;

public abstract class Script implements Serializable {

    protected abstract Object evaluate(Object[] _param) throws Exception;
}
