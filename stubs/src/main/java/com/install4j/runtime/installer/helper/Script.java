// Stand-in for install4j's type com.install4j.runtime.installer.helper.Script, written from the scripts' calls.
package com.install4j.runtime.installer.helper;

import java.io.Serializable;

/**
 * A compiled installer script. The installer calls evaluate with the parameters in the order that script's
 * evaluate casts them (see ScriptsExample).
 */
public abstract class Script implements Serializable {
    private static final long serialVersionUID = 1L;

    protected abstract Object evaluate(Object[] parameters) throws Exception;
}
