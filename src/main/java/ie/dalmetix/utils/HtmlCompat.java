/*
 * Converts an HTML string to a Spanned, using the flag-taking Html.fromHtml on Android N and later
 * and the one-argument form before; null input gives null.
 */
package ie.dalmetix.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlCompat {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                return Html.fromHtml(html);
            }
        } else {
            return null;
        }
    }

}
