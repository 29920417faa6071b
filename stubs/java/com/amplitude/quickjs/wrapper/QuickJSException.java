// Stand-in for the native QuickJS wrapper (com.amplitude.quickjs.wrapper, not served): a JS error seen from Java.
package com.amplitude.quickjs.wrapper;

public class QuickJSException extends RuntimeException {
    public QuickJSException(String message, Throwable cause) {
        super(message, cause);
    }
}
