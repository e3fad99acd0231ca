/*
 * Holds one banner as Gson reads it from the banners feed JSON. The SerializedName annotations map
 * snake_case keys such as image_url onto the camelCase fields, and id maps by its own name.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerItem implements Serializable {

    public int id;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("clickthrough_url")
    public String clickthroughUrl;
    @SerializedName("target_id")
    public String targetId;
    @SerializedName("target_section")
    public String targetSection;

    @Override
    public String toString() {
        // Every field is quoted, the numeric id included, for log output.
        return "BannerItem{" +
                "id='" + id + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", clickthroughUrl='" + clickthroughUrl + '\'' +
                ", targetId='" + targetId + '\'' +
                ", targetSection='" + targetSection + '\'' +
                '}';
    }

}
