/*
 * Models a token JSON response whose fields sit under a "data" object, with an expiry kept as
 * milliseconds beside the raw expiry string.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

//---------------------------------------------------------------------------------------------
// Token JSON
//---------------------------------------------------------------------------------------------

@SuppressWarnings("FieldCanBeLocal")
public class Token {
    public Data data;

    public String getTokenStr() {
        return data == null ? null : data.token;
    }

    /**
     * With no data this returns -1; with data but no stored milliseconds it returns null, so
     * callers must handle both.
     */
    public Long getTokenExpiry() {
        return data == null ? -1L : data.expiresMs;
    }

    /**
     * Silently does nothing when data is absent.
     */
    public void setTokenExpiryMs(Long tokenExpiryMs) {
        if (data == null) return;
        data.setExpiresMs(tokenExpiryMs);
    }

    //---------------------------------------------------------------------------------------------
    // Data JSON
    //---------------------------------------------------------------------------------------------
    public class Data {

        public String token;
        @SerializedName("expires")
        public String expiresDateStr;

        private Long expiresMs;

        public void setExpiresMs(Long expiresMs) {
            this.expiresMs = expiresMs;
        }
    }
}
