/*
 * Holds per-platform stream URL pairs read from JSON, where each platform entry carries a high-
 * and a low-quality URL under snake_case keys; the getters expose only the android pair.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreamUrlsItem implements Serializable {

    private PlatformStreamUrlsItem android, ios;

    @Override
    public String toString() {
        return "StreamUrlsItem{" +
                "android=" + android +
                ", ios=" + ios +
                '}';
    }

    /**
     * Returns null when the android entry is absent, as with a payload that lists only ios;
     * getLqUrl follows the same rule.
     */
    public String getHqUrl() {
        return android != null ? android.highQuality : null;
    }

    public String getLqUrl() {
        return android != null ? android.lowQuality : null;
    }

    private class PlatformStreamUrlsItem implements Serializable {

        @SerializedName("high_quality")
        public String highQuality;
        @SerializedName("low_quality")
        public String lowQuality;

        @Override
        public String toString() {
            return "PlatformStreamUrlsItem{" +
                    "highQuality='" + highQuality + '\'' +
                    ", lowQuality='" + lowQuality + '\'' +
                    '}';
        }
    }

}
