// Stand-in for the native QuickJS wrapper (com.amplitude.quickjs.wrapper, not served): a JS function, over Rhino.
package com.amplitude.quickjs.wrapper;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSFunction extends JSObject {
    private final Scriptable thisObject;

    JSFunction(QuickJSContext context, Function value, Scriptable thisObject) {
        super(context, value);
        this.thisObject = thisObject;
    }

    /** Calls the function with `this` = the object it was read from; settles Promises afterwards. */
    public Object call(Object... args) {
        return context.callFunction((Function) value, thisObject, args);
    }
}
