// Stand-in for the native QuickJS wrapper (com.amplitude.quickjs.wrapper, not served): a Java function callable from JS.
package com.amplitude.quickjs.wrapper;

public interface JSCallFunction {
    Object call(Object... args);
}
