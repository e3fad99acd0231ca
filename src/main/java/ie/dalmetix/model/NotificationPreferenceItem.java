/*
 * Gson target for one preference entry, mapping content_type and content_id and reading enabled by
 * its field name.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

public class NotificationPreferenceItem {
    @SerializedName("content_type")
    String contentType;

    @SerializedName("content_id")
    int contentId;

    boolean enabled;
}
