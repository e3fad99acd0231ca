/*
 * Holds one show as read from JSON, with snake_case keys mapped through SerializedName. It also
 * formats a few fields for display: days and time as one string, presenters as a comma-joined
 * list, and a single category id. The class implements Serializable.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ShowItem implements Serializable {
	
	public int id;
	public String title;
	public String description;
	public ArrayList<String> presenters;
	@SerializedName("logo_url")
	public String logoUrl;
	@SerializedName("logo_thumbnail_url")
	public String logoThumbnailUrl;
	@SerializedName("publisher_id")
	public int publisherId;
	@SerializedName("category_id")
	public int categoryId;
	@SerializedName("category_ids")
	public ArrayList<Integer> categoryIds;
	@SerializedName("station_id")
	public int stationId;
    @SerializedName("show_type")
	public String showType;
	@SerializedName("share_url")
	public String shareUrl;
	@SerializedName("sponsor_logo_url")
	public String sponsorLogoUrl;
	public ContactsItem contacts;
    public ArrayList<String> tags;
	

	@SerializedName("schedule_time")
	public String showTime = null;
	@SerializedName("schedule_days")
	public String showDays = null;


	public ShowItem()
	{
	}

	/**
	 * Joins the two schedule strings with ", " only when both exist. For example, "Mon-Fri" and
	 * "9am" give "Mon-Fri, 9am", only a time gives "9am", and neither gives "".
	 */
	public String getDaysAndTime()
	{
		StringBuilder sb = new StringBuilder();
		if(showDays != null) {
			sb.append(showDays);
		}

		if(showTime != null) {
			if(showDays != null) {
				sb.append(", ");
			}
			sb.append(showTime);
		}

		return sb.toString();
	}

	public String getPresenters() {
		if (presenters != null) {
			StringBuilder stringBuilder = new StringBuilder();
			for(String p : presenters) {
				// The separator is a bare comma, so ["A", "B"] gives "A,B". A leading empty name
				// leaves the builder empty, so ["", "B"] gives "B".
				if(stringBuilder.length() > 0) {
					stringBuilder.append(",");
				}
				stringBuilder.append(p);
			}
			return stringBuilder.toString();
		}
		return "";
	}

	/**
	 * Same rule as in SeriesItem: the first of category_ids when that list is present and
	 * non-empty, otherwise category_id.
	 */
	public int getCategoryId() {
		// returns the first categoryId in the set
		if(categoryIds != null && categoryIds.size() > 0) {
			return categoryIds.get(0);
		} else {
			return categoryId;
		}
	}

	@Override
	public String toString() {
		return "ShowItem{" +
				"id='" + id + '\'' +
				", title='" + title + '\'' +
				", stationId='" + stationId + '\'' +
				'}';
	}
}
