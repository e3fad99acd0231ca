/*
 * Writes messages to android.util.Log at four levels. log() first drops messages below the level
 * set by init(), then finds the caller's class on the stack, checks it against the muted packages
 * and classes, and derives the tag from it. init() swaps in all three settings at once, and a null
 * config leaves them unchanged.
 */
package com.renvolia.framework.utils;

import android.content.Context;

import java.util.HashSet;

/**
 * Logging without a tag argument: the tag is the simple name of the calling class, taken from the
 * stack. Messages are filtered by the {@link LogConfig} given to init; before init everything is
 * printed.
 */
public class Log {

    private static final byte LEVEL_DEBUG = 0;
    private static final byte LEVEL_INFO = 1;
    private static final byte LEVEL_WARN = 2;
    private static final byte LEVEL_ERROR = 3;

    /**
     * Debug is the lowest level, so nothing is filtered until init() sets another level.
     */
    private static byte logLevel = LEVEL_DEBUG;
    private static HashSet<Class<?>> classesToMute;
    private static HashSet<String> packagesToMute;

    public static void init(Context context, LogConfig config) {
        if (config == null) return;

        logLevel = config.getLogLevel();
        classesToMute = config.getClassesToMute();
        packagesToMute = config.getPackagesToMute();
    }

    public static void d(String msg) {
        log(LEVEL_DEBUG, msg);
    }

    public static void i(String msg) {
        log(LEVEL_INFO, msg);
    }

    public static void w(String msg) {
        log(LEVEL_WARN, msg);
    }

    public static void e(String msg) {
        log(LEVEL_ERROR, msg);
    }

    private static void log(byte level, String msg) {
        // The level is checked first, so filtered messages never pay for the stack walk.
        if (level < logLevel) return;

        // The caller is the first frame after the frames of this class.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // If no frame follows this class's frames, the message is logged under Log's own name.
        String className = Log.class.getName();
        boolean inLog = false;
        for (StackTraceElement element : stack) {
            // Frames before the first Log frame, such as getStackTrace itself, are passed over.
            // The first frame after the Log frames is the caller.
            if (element.getClassName().equals(Log.class.getName())) {
                inLog = true;
            } else if (inLog) {
                className = element.getClassName();
                break;
            }
        }

        if (isMuted(className)) return;

        // Inner and anonymous classes log under their outer class.
        String tag = className.substring(className.lastIndexOf('.') + 1);
        int inner = tag.indexOf('$');
        // For example, "a.b.Outer$1" becomes "Outer". A name that starts with '$' is kept whole.
        if (inner > 0) tag = tag.substring(0, inner);

        if (msg == null) msg = "null";

        switch (level) {
            case LEVEL_DEBUG:
                android.util.Log.d(tag, msg);
                break;
            case LEVEL_INFO:
                android.util.Log.i(tag, msg);
                break;
            case LEVEL_WARN:
                android.util.Log.w(tag, msg);
                break;
            // LEVEL_ERROR falls into the default case.
            default:
                android.util.Log.e(tag, msg);
                break;
        }
    }

    private static boolean isMuted(String className) {
        if (packagesToMute != null) {
            for (String pkg : packagesToMute) {
                // The '.' suffix means "com.x" mutes "com.x.A" and its subpackages, but not
                // "com.xy.A".
                if (pkg != null && className.startsWith(pkg + ".")) return true;
            }
        }
        if (classesToMute != null) {
            for (Class<?> cls : classesToMute) {
                // A muted class also mutes its nested and anonymous classes, which share its name
                // plus "$".
                if (cls != null && (className.equals(cls.getName()) || className.startsWith(cls.getName() + "$"))) return true;
            }
        }
        return false;
    }
}
