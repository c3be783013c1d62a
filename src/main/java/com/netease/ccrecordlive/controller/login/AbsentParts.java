package com.netease.ccrecordlive.controller.login;

import com.netease.cc.common.log.Log;

import java.lang.reflect.Method;

/**
 * Calls from the login and user-data code into parts of the program that are not in the build yet
 * (the live room, the real-name checks, channel choice, fans): made by class name, so that these
 * callers compile without them. While a part is absent its call does nothing. Each caller names
 * the direct call it stands for; when that part comes into the build, the direct call goes back.
 */
public final class AbsentParts {

    private static final String TAG = "AbsentParts";

    public static final String BASE_BROWSER = "com.netease.cc.base.activity.BaseBrowserActivity";
    public static final String BANNER = "com.netease.cc.base.activity.BannerActivity";

    private AbsentParts() {
    }

    public static Class<?> find(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static boolean isInstance(String className, Object object) {
        Class<?> cls = find(className);
        return cls != null && cls.isInstance(object);
    }

    /** className.method(args), a static method. */
    public static Object callStatic(String className, String method, Object... args) {
        Class<?> cls = find(className);
        return cls == null ? null : invoke(cls, null, method, args);
    }

    /** className.getInstance().method(args). */
    public static Object callSingleton(String className, String method, Object... args) {
        Class<?> cls = find(className);
        if (cls == null) {
            return null;
        }
        return invoke(cls, invoke(cls, null, "getInstance"), method, args);
    }

    /** new className().method(args). */
    public static Object callNew(String className, String method, Object... args) {
        Class<?> cls = find(className);
        if (cls == null) {
            return null;
        }
        try {
            return invoke(cls, cls.getConstructor().newInstance(), method, args);
        } catch (ReflectiveOperationException e) {
            Log.error(TAG, className + ": " + e, true);
            return null;
        }
    }

    /** new className(args), by the constructor with that many parameters. */
    public static Object create(String className, Object... args) {
        Class<?> cls = find(className);
        if (cls == null) {
            return null;
        }
        for (java.lang.reflect.Constructor<?> constructor : cls.getConstructors()) {
            if (constructor.getParameterTypes().length == args.length) {
                try {
                    return constructor.newInstance(args);
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    Log.error(TAG, className + ": " + e, true);
                }
            }
        }
        return null;
    }

    /** target.method(args), on an object made with create(); null target does nothing. */
    public static Object callOn(Object target, String method, Object... args) {
        return target == null ? null : invoke(target.getClass(), target, method, args);
    }

    private static Object invoke(Class<?> cls, Object target, String name, Object... args) {
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    Log.error(TAG, cls.getName() + "." + name + ": " + e, true);
                    return null;
                }
            }
        }
        Log.error(TAG, cls.getName() + "." + name + " not found", true);
        return null;
    }
}
