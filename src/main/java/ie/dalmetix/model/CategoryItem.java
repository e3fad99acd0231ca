package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Category entry parsed by Gson from the categories feed; selected is kept on the device only.
 */
public class CategoryItem implements Serializable
{
    public int id;
    @SerializedName("title")     public String title;
    @SerializedName("image_url") public String imageUrl;

    public boolean selected;

    @Override
    public String toString()
    {
        return "CategoryItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", selected=" + selected +
                '}';
    }
}
