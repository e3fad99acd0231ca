/*
 * Splits a deep-link URI into its first two path segments and a decoded query, and keeps the full
 * URI string and the action it was made for. getUrl returns the text after the first '=' in the
 * query, and isExternalUrl checks the whole URI for an http prefix. internal starts false and
 * changes only through setInternal.
 */
package ie.dalmetix.model;

import android.net.Uri;
import android.util.Log;

import java.net.URLDecoder;

public class DeepLink {

    public boolean internal;
    public DeepLinkActionType action;
    public String segment1;
    public String segment2;
    public String query;
    public String url;

    public DeepLink(DeepLinkActionType action, Uri deepLinkUri) {

        this.internal = false;
        this.action = action;

        this.url = deepLinkUri.toString();

        String host = deepLinkUri.getHost();
        String encodedPath = deepLinkUri.getEncodedPath();
        String encodedQuery = deepLinkUri.getEncodedQuery();

        // Example: "/podcast/123" splits into "", "podcast" and "123", so index 0 is the empty
        // part before the leading slash and is skipped.
        String[] paths = encodedPath.split("/");
        if (paths != null && paths.length > 1) { // exclude root
            Log.d("IMD", "segment1: " + paths[1]);
            segment1 = paths[1];
        }
        if (paths != null && paths.length > 2) { // exclude root
            Log.d("IMD", "segment2: " + paths[2]);
            segment2 = paths[2];
        }

        // If decoding throws, query stays null and getUrl returns null.
        if (encodedQuery != null) {
            try {
                query = URLDecoder.decode(encodedQuery, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public String getUrl() {
        if (query!=null) {
            try {
                int idx = query.indexOf('=');
                return query.substring(idx+1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public String getExternalUrl() {
        return url;
    }

    public boolean isExternalUrl() {
        // "https" also matches, since only the leading "http" is checked.
        return url.startsWith("http");
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    @Override
    public String toString() {
        // action must be non-null, since name() is called on it.
        return "DeepLink{" +
                "action='" + action.name() + '\'' +
                ", segment1='" + (segment1 == null ? "null" : segment1) + '\'' +
                ", segment2='" + (segment2 == null ? "null" : segment2) + '\'' +
                ", query='" + (query == null ? "null" : query) + '\'' +
                '}';
    }
}
