package com.renvolia.framework.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Turns a link that a web page cannot open itself (tel:, mailto:, sms:, market:, intent:, an app's
 * own scheme) into an Intent for the app that handles it.
 */
public class URIManager {

    /**
     * subject and text, when given, are added to mail and sms links; either may be null. Returns
     * null when the link has no scheme or cannot be read.
     */
    public static Intent actionURI(String uri, String subject, String text) {
        if (Utils.isEmpty(uri)) return null;

        try {
            Uri parsed = Uri.parse(uri.trim());
            String scheme = parsed.getScheme();
            if (scheme == null) return null;

            Intent intent;
            switch (scheme.toLowerCase()) {
                case "intent":
                    intent = Intent.parseUri(uri.trim(), Intent.URI_INTENT_SCHEME);
                    // A page may only start activities that are meant to be browsable.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    break;
                case "tel":
                    intent = new Intent(Intent.ACTION_DIAL, parsed);
                    break;
                case "mailto":
                case "sms":
                case "smsto":
                    intent = new Intent(Intent.ACTION_SENDTO, parsed);
                    if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    if (text != null) {
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                        intent.putExtra("sms_body", text);
                    }
                    break;
                default:
                    intent = new Intent(Intent.ACTION_VIEW, parsed);
                    break;
            }
            return intent;
        } catch (Exception e) {
            Log.e("actionURI: " + e.getMessage());
            return null;
        }
    }
}
