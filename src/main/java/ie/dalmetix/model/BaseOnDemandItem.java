/*
 * Adds a PodcastItem to the framework's on-demand item and includes it in equality and hashing, so
 * two items are equal only when their classes are identical, the base fields match and the
 * podcasts are equal.
 */
package ie.dalmetix.model;

import com.renvolia.framework.player.OnDemandItem;

import java.util.Objects;

public class BaseOnDemandItem extends OnDemandItem {

    public PodcastItem podcastItem;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BaseOnDemandItem that = (BaseOnDemandItem) o;
        return Objects.equals(podcastItem, that.podcastItem);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), podcastItem);
    }

    /**
     * podcastItem must be set first; when it is null this throws NullPointerException.
     */
    public String getFilename() {
        return podcastItem.getFilename();
    }
}
