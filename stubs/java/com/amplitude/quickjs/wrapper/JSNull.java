// Stand-in for the native QuickJS wrapper (com.amplitude.quickjs.wrapper, not served): the JS null value.
package com.amplitude.quickjs.wrapper;

public final class JSNull {
    public static final JSNull VALUE = new JSNull();

    private JSNull() {
    }

    @Override
    public String toString() {
        return "null";
    }
}
