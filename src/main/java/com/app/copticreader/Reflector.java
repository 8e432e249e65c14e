/*
 * Calls public no-argument methods by a built name on one target fixed at construction. For
 * example, is("Lent") calls isLent(). Errors come out as CrException, except runtime exceptions
 * thrown by the target method itself.
 */
package com.app.copticreader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Resolves an id to a public no-argument method of its target: is(id) calls is&lt;id&gt;() and
 * getDate(id) calls get&lt;id&gt;().
 */
public class Reflector {

    private Object m_oTarget;

    public Reflector(Object oTarget) {
        m_oTarget = oTarget;
    }

    public boolean is(String sId) {
        // A result that is not a Boolean throws ClassCastException, and a null result throws
        // NullPointerException when it is unboxed.
        return (Boolean) invoke("is" + sId);
    }

    public CrDateTime getDate(String sId) {
        return (CrDateTime) invoke("get" + sId);
    }

    private Object invoke(String sMethod) {
        try {
            // getMethod finds only public methods, inherited ones included.
            Method oMethod = m_oTarget.getClass().getMethod(sMethod);
            return oMethod.invoke(m_oTarget);
        }
        catch (NoSuchMethodException e) {
            throw new CrException("No method " + sMethod + "() on " + m_oTarget.getClass().getSimpleName());
        }
        catch (InvocationTargetException e) {
            // A runtime exception thrown inside the target method is rethrown unchanged, while a
            // checked one is wrapped in CrException.
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new CrException(e.getCause());
        }
        catch (IllegalAccessException e) {
            throw new CrException(e);
        }
    }
}
