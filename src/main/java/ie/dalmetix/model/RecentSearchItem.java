/*
 * Serializable record of a recent search with an id, a type string and a podcast, printed by
 * toString.
 */
package ie.dalmetix.model;

import java.io.Serializable;

public class RecentSearchItem implements Serializable
{
    public int id;
    public String type;
    public PodcastItem podcastItem;

    @Override
    public String toString()
    {
        return "RecentSearchItem{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", podcastItem=" + podcastItem +
                '}';
    }
}
