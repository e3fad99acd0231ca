package com.renvolia.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Collection;

/**
 * Small static helpers shared by the framework and the app: null-safe emptiness and string checks,
 * the network state and stream type tests used by the players.
 */
public class Utils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isEmpty(int[] a) {
        return a == null || a.length == 0;
    }

    /**
     * Equal strings, or both null.
     */
    public static boolean safeStringCompare(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkWiFi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Wi-Fi or a wired connection: the networks on which the players pick high quality.
     */
    public static boolean isNetworkWiFiOrLan(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * An HLS MIME type, or a URL whose path ends in .m3u8 when no MIME type says otherwise.
     */
    public static boolean isHLS(String mimeType, String url) {
        if (mimeType != null) {
            String mime = mimeType.toLowerCase();
            if (mime.equals("application/x-mpegurl") || mime.equals("application/vnd.apple.mpegurl") || mime.equals("audio/mpegurl") || mime.equals("audio/x-mpegurl"))
                return true;
        }
        if (url == null) return false;
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase().endsWith(".m3u8");
    }

    public static boolean isDASHMimeType(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("application/dash+xml");
    }

    /**
     * The versionName of the running package; cls only names the caller when the lookup fails.
     */
    public static String getVersionName(Context context, Class cls) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            android.util.Log.e(cls != null ? cls.getSimpleName() : "Utils", "getVersionName: " + e.getMessage());
            return "";
        }
    }
}
