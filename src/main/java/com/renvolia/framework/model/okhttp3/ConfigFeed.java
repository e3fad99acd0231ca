package com.renvolia.framework.model.okhttp3;

import android.util.Base64;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * An XML config: under the root element, each child element is a section and each of its
 * attributes a key, e.g. &lt;config&gt;&lt;urls baseUrl="..."/&gt;&lt;/config&gt;. Where a section
 * name repeats, the first one counts. Array values are comma-separated. Observers are notified
 * once a body has been read; a body that is not such XML counts as a failed load.
 */
public class ConfigFeed extends Feed {

    private volatile Map<String, Map<String, String>> sections = new HashMap<>();

    /**
     * Sends HTTP basic authorisation with each request; a null user sends none.
     */
    public void setHTTPAuthorization(String user, String password) {
        if (user == null) {
            replaceHeader("Authorization", null);
        } else {
            String credentials = user + ":" + (password != null ? password : "");
            replaceHeader("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
    }

    @Override
    public void parseData(InputStream is) {
        Map<String, Map<String, String>> parsed = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);

            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                // Depth 2 = the root's direct children.
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2 && !parsed.containsKey(parser.getName())) {
                    Map<String, String> attributes = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++)
                        attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    parsed.put(parser.getName(), attributes);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Config not readable: " + e.getMessage(), e);
        }
        if (parsed.isEmpty())
            throw new IllegalStateException("Config has no sections");

        sections = parsed;

        setChanged();
        notifyObservers();
    }

    /**
     * Null when the section or key is absent.
     */
    public String getValue(String element, String attribute) {
        Map<String, String> section = sections.get(element);
        return section == null ? null : section.get(attribute);
    }

    public boolean hasValue(String element, String attribute) {
        return getValue(element, attribute) != null;
    }

    /**
     * The comma-separated parts of the value, trimmed; empty when the key is absent.
     */
    public String[] getArray(String element, String attribute) {
        String value = getValue(element, attribute);
        if (value == null || value.trim().isEmpty()) return new String[0];

        String[] parts = value.split(",");
        for (int i = 0; i < parts.length; i++)
            parts[i] = parts[i].trim();
        return parts;
    }
}
