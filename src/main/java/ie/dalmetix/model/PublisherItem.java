/*
 * Gson-mapped publisher record: id maps by its field name, title and logoUrl by their JSON keys;
 * Serializable, with toString for logging.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PublisherItem implements Serializable
{
    public int id;
    @SerializedName("title")    public String title;
    @SerializedName("logo_url") public String logoUrl;

    @Override
    public String toString()
    {
        return "PublisherItem{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                '}';
    }
}
