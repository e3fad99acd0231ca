package com.renvolia.framework.utils;

import java.util.HashSet;

/**
 * Tells {@link Log} what to print: the lowest level shown (0 = debug and up, 1 = info, 2 = warning,
 * 3 = error, higher = nothing) and the classes and packages whose messages are muted. The sets may
 * be null, meaning nothing is muted.
 */
public interface LogConfig {

    byte getLogLevel();

    HashSet<Class<?>> getClassesToMute();

    HashSet<String> getPackagesToMute();
}
