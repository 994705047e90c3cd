// Stand-in for install4j's type com.install4j.runtime.util.PrimitiveWrapper, written from the scripts' calls.
package com.install4j.runtime.util;

/** Turns a script's result into the Object that evaluate returns. */
public final class PrimitiveWrapper {
    private PrimitiveWrapper() {
    }

    public static Object wrap(boolean value) {
        return Boolean.valueOf(value);
    }

    public static Object wrap(Object value) {
        return value;
    }
}
