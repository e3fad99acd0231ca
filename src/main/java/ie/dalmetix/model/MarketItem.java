/*
 * Holds one market entry parsed by Gson; id and name bind by field name, while image_url and
 * market_element map onto camel-case fields.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MarketItem implements Serializable {

    public int id;

    public String name;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("market_element")
    public String marketElement;

    @Override
    public String toString() {
        return "MarketsItem{" + "id=" + id + ", name='" + name + '\'' + ", imageUrl='" + imageUrl + '\'' + ", marketElement='" + marketElement + '\'' + '}';
    }
}
