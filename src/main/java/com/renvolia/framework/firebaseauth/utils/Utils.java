package com.renvolia.framework.firebaseauth.utils;

import java.util.List;

/**
 * Small null-safe helpers used by the auth framework.
 */
public class Utils {

    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a value are not.
     */
    public static boolean safeStringCompare(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }
}
