/*
 * Holds the current now-playing entry; Gson maps logo_url, start_time and finish_time onto
 * camel-case fields, and all four values are plain strings with getters and setters.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NowPlayingItem implements Serializable {
  private String label;
  @SerializedName("logo_url")
  private String logoUrl;
  @SerializedName("start_time")
  private String startTime;
  @SerializedName("finish_time")
  private String finishTime;

  public String getLabel() {
    return label;
  }

  public String getLogoUrl() {
    return logoUrl;
  }

  public String getStartTime() {
    return startTime;
  }

  public String getFinishTime() {
    return finishTime;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setLogoUrl(String logoUrl) {
    this.logoUrl = logoUrl;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public void setFinishTime(String finishTime) {
    this.finishTime = finishTime;
  }

  /**
   * True when label or logoUrl is null or has zero length; the start and finish times play no
   * part, so an item with a label but no logo still counts as empty.
   */
  public boolean isEmpty() {
    return (this.label == null || this.label.isEmpty() || this.logoUrl == null || this.logoUrl.isEmpty());
  }

  @Override
  public String toString() {
    return "NowPlayingItem{" +
        "label='" + label + '\'' +
        ", logoUrl='" + logoUrl + '\'' +
        ", startTime='" + startTime + '\'' +
        ", finishTime='" + finishTime + '\'' +
        '}';
  }
}
