package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Mood entry parsed by Gson from the moods feed; id matches StreamItem.moodId.
 */
public class MoodItem implements Serializable
{
    public int id;
    @SerializedName("title")     public String title;
    @SerializedName("image_url") public String imageUrl;

    @Override
    public String toString()
    {
        return "MoodItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
