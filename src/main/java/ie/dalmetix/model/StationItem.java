/*
 * Station record filled by Gson and Java-serializable, with nested logo URLs, an optional parent
 * station and a local selected flag used by the station feed.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StationItem implements Serializable {
  public static final int NO_PARENT_ID = -1;

  public int id;
  public String title;
  @SerializedName("brand_accent")
  public String brandAccent;
  public String type;
  public StationItemLogos logos;
  @SerializedName("share_url")
  public String shareUrl;
  @SerializedName("parent_station_id")
  public int parentStationId = NO_PARENT_ID;
  @SerializedName("publisher_id")
  public int publisherId;

  /**
   * Not mapped to a JSON name, so it starts false after parsing; StationsFeed counts and clears
   * it.
   */
  public boolean selected;

  public int getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public String getBrandAccent() {
    // Adds a leading hash if it is missing. For example, "FF0000" gives "#FF0000", and "#FF0000"
    // is returned as is.
    return brandAccent.startsWith("#") ? brandAccent : "#" + brandAccent;
  }

  public String getDialLogoUrl() {
    // Each logo getter returns null when the logos object is absent.
    return (logos != null) ? logos.dial : null;
  }

  public String getHeaderLogoUrl() {
    return (logos != null) ? logos.header : null;
  }

  public String getOnboardingLogoUrl() {
    return (logos != null) ? logos.onboarding : null;
  }

  private class StationItemLogos implements Serializable {
    public String dial;
    public String header;
    public String onboarding;

    @Override
    public String toString() {
      return "StationItemLogos{" +
          "dial='" + dial + '\'' +
          ", header='" + header + '\'' +
          ", onboarding='" + onboarding + '\'' +
          '}';
    }
  }

  @Override
  public String toString() {
    return "StationItem{" +
        "id=" + id +
        ", title='" + title + '\'' +
        '}';
  }
}
