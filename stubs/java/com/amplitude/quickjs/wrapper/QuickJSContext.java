// Stand-in for the native QuickJS wrapper (com.amplitude.quickjs.wrapper, not served): a JS context over
// Mozilla Rhino (ES6, interpreted). Like the native one it is bound to the thread that created it.
package com.amplitude.quickjs.wrapper;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class QuickJSContext {
    private final Context cx;
    private final ScriptableObject scope;

    private QuickJSContext() {
        cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setInterpretedMode(true);
        scope = cx.initStandardObjects();
    }

    public static QuickJSContext create() {
        return new QuickJSContext();
    }

    public JSObject getGlobalObject() {
        return new JSObject(this, scope);
    }

    public JSObject createNewJSObject() {
        return new JSObject(this, cx.newObject(scope));
    }

    public Object evaluate(String script) {
        return evaluate(script, "<eval>");
    }

    /** Runs a script, then the pending Promise jobs; a JS error becomes a QuickJSException. */
    public Object evaluate(String script, String fileName) {
        try {
            Object result = cx.evaluateString(scope, script, fileName, 1, null);
            cx.processMicrotasks();
            return toJava(result, scope);
        } catch (RhinoException e) {
            throw new QuickJSException(e.details(), e);
        }
    }

    public String stringify(JSObject object) {
        return String.valueOf(NativeJSON.stringify(cx, scope, object.value, null, null));
    }

    public void destroy() {
        Context.exit();
    }

    Object callFunction(Function function, Scriptable thisObject, Object[] args) {
        Object[] jsArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) jsArgs[i] = toJS(args[i]);
        try {
            Object result = function.call(cx, scope, thisObject, jsArgs);
            cx.processMicrotasks();
            return toJava(result, scope);
        } catch (RhinoException e) {
            throw new QuickJSException(e.details(), e);
        }
    }

    Object toJava(Object value, Scriptable parent) {
        if (value == null || value instanceof Undefined) return null;
        if (value instanceof Wrapper) return ((Wrapper) value).unwrap();
        if (value instanceof CharSequence) return value.toString();
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) d;
        }
        if (value instanceof Function) return new JSFunction(this, (Function) value, parent);
        if (value instanceof Scriptable) return new JSObject(this, (Scriptable) value);
        return value;
    }

    Object toJS(Object value) {
        if (value == null) return Undefined.instance;
        if (value == JSNull.VALUE) return null;
        if (value instanceof JSObject) return ((JSObject) value).value;
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof JSCallFunction) {
            JSCallFunction callFunction = (JSCallFunction) value;
            BaseFunction function = new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    Object[] javaArgs = new Object[args.length];
                    for (int i = 0; i < args.length; i++) javaArgs[i] = toJava(args[i], scope);
                    return toJS(callFunction.call(javaArgs));
                }
            };
            function.setParentScope(scope);
            function.setPrototype(ScriptableObject.getFunctionPrototype(scope));
            return function;
        }
        return Context.javaToJS(value, scope);
    }
}
