/*
 * Stream record filled by Gson and Java-serializable. Two stream items are equal, and hash the
 * same, by id alone.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class StreamItem implements Serializable {
  public int id;
  public String title;
  public String description;
  @SerializedName("category_id")
  public int categoryId;
  @SerializedName("category_ids")
  public ArrayList<Integer> categoryIds;
  @SerializedName("station_id")
  public int stationId;
  @SerializedName("mood_id")
  public int moodId;
  @SerializedName("publisher_id")
  public int publisherId;
  @SerializedName("logo_url")
  public String logoUrl;
  @SerializedName("stream_urls")
  public StreamUrlsItem streamUrls;
  @SerializedName("share_url")
  public String shareUrl;
  @SerializedName("metadata_in_stream")
  public boolean metadataInStream;
  @SerializedName("now_playing")
  public NowPlayingItem nowPlaying;
  @SerializedName("schedule_info")
  public NowPlayingItem scheduleInfo;
  @SerializedName("stream_featured")
  public boolean streamFeatured;
  @SerializedName("stream_type")
  public String streamType;

  public int getCategoryId() {
    // The first entry of the category_ids list wins over the single category_id. For example, [7,
    // 3] gives 7, while a null or empty list falls back to categoryId.
    if (categoryIds != null && categoryIds.size() > 0) {
      return categoryIds.get(0).intValue();
    }
    return categoryId;
  }

  @Override
  public String toString() {
    return "StreamItem{" +
        "id=" + id +
        ", title='" + title + '\'' +
        ", description='" + description + '\'' +
        ", logoUrl='" + logoUrl + '\'' +
        ", categoryId=" + categoryId +
        ", stationId=" + stationId +
        ", moodId=" + moodId +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact-class check means a subclass instance never equals a StreamItem.
    if (o == null || getClass() != o.getClass()) return false;

    StreamItem item = (StreamItem) o;

    return id == item.id;
  }

  @Override
  public int hashCode() {
    // Hashes only the id, which matches equals so the item works as a key in sets and maps.
    return Objects.hash(id);
  }
}
