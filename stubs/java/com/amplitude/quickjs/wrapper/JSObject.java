// Stand-in for the native QuickJS wrapper (com.amplitude.quickjs.wrapper, not served): a JS object, over Rhino.
package com.amplitude.quickjs.wrapper;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSObject {
    final QuickJSContext context;
    final Scriptable value;

    JSObject(QuickJSContext context, Scriptable value) {
        this.context = context;
        this.value = value;
    }

    public Object getProperty(String name) {
        return context.toJava(ScriptableObject.getProperty(value, name), value);
    }

    public JSObject getJSObject(String name) {
        Object result = getProperty(name);
        return result instanceof JSObject ? (JSObject) result : null;
    }

    public JSFunction getJSFunction(String name) {
        Object result = getProperty(name);
        return result instanceof JSFunction ? (JSFunction) result : null;
    }

    /** Sets a property; a JSCallFunction becomes a JS function that calls it. */
    public void setProperty(String name, Object property) {
        ScriptableObject.putProperty(value, name, context.toJS(property));
    }

    @Override
    public String toString() {
        return context.stringify(this);
    }
}
