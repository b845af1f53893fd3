/*
 * Wraps Java reflection to call methods and read or write fields by class name, including private
 * members, by making each member accessible before use. The static variants pass a null target
 * through to the instance variants. Failures are printed and turned into a null result or a silent
 * no-op, so callers cannot tell a failed lookup from a member that really yields null.
 */
package com.tencent.tms.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefInvoker {
    public static Object invokeStaticMethod(String className, String methodName, Class[] parameterTypes, Object[] args) {
        return invokeMethod(null, className, methodName, parameterTypes, args);
    }

    public static Object invokeMethod(Object obj, String className, String methodName, Class[] parameterTypes, Object[] args) {
        Exception e;
        try {
            // getDeclaredMethod searches only the named class itself, and parameterTypes must
            // match the declared types exactly.
            Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            // Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException
            // and end up as a null return.
            return method.invoke(obj, args);
        } catch (SecurityException e2) {
            e = e2;
        } catch (IllegalArgumentException e3) {
            e = e3;
        } catch (IllegalAccessException e4) {
            e = e4;
        } catch (NoSuchMethodException e5) {
            e = e5;
        } catch (InvocationTargetException e6) {
            e = e6;
        } catch (ClassNotFoundException e7) {
            e = e7;
        }
        e.printStackTrace();
        return null;
    }

    public static Object getFieldObject(Object obj, Class cl, String field) {
        try {
            Field declaredField = cl.getDeclaredField(field);
            declaredField.setAccessible(true);
            return declaredField.get(obj);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e2) {
            Class parent = cl.getSuperclass();
            try {
                Field declaredField = parent.getDeclaredField(field);
                declaredField.setAccessible(true);
                return declaredField.get(obj);
            } catch (Exception ee) {
                // Both the original and the fallback failure are printed before null is returned.
                e2.printStackTrace();
                ee.printStackTrace();
            }
        } catch (IllegalArgumentException e3) {
            e3.printStackTrace();
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves the class by name with Class.forName, which also initializes it, then reuses the
     * Class-based lookup.
     */
    public static Object getFieldObject(Object obj, String className, String field) {
        try {
            return getFieldObject(obj, Class.forName(className), field);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object getStaticFieldObject(String className, String field) {
        return getFieldObject(null, className, field);
    }

    public static void setFieldObject(Object obj, String className, String field, Object val) {
        Class cl = null;
        try {
            cl = Class.forName(className);
            Field declaredField = cl.getDeclaredField(field);
            declaredField.setAccessible(true);
            declaredField.set(obj, val);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e2) {
            Class parent = cl.getSuperclass();
            try {
                Field declaredField = parent.getDeclaredField(field);
                declaredField.setAccessible(true);
                declaredField.set(obj, val);
            } catch (Exception ee) {
                e2.printStackTrace();
                ee.printStackTrace();
            }
        } catch (IllegalArgumentException e3) {
            e3.printStackTrace();
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
        } catch (ClassNotFoundException e5) {
            e5.printStackTrace();
        }
    }

    /**
     * Passes a null target, so the field must be static.
     */
    public static void setStaticOjbect(String className, String field, Object val) {
        setFieldObject(null, className, field, val);
    }
}
