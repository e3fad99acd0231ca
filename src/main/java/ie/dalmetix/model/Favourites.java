/*
 * Keeps a user's favourite stations, series, categories, shows, podcasts and streams as six lists
 * of ID wrappers that Gson serializes through @Expose. Each list starts null and is created by the
 * first add for its kind, so every getter can return null and callers must check. Adds and removes
 * for each kind go through shared helpers that compare the int id. Adding an id that is already
 * present does nothing, and removing an absent id, or removing from a null list, also does
 * nothing. The contains methods use the same comparison and answer false for a missing list.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.Expose;

import com.renvolia.framework.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Favourites implements Serializable {

    @Expose
    public List<ID> station;

    @Expose
    public List<ID> series;

    @Expose
    public List<ID> category;

    @Expose
    public List<ID> show;

    @Expose
    public List<ID> podcast;

    @Expose
    public List<ID> stream;


    @Override
    public String toString() {
        return "Favourites{" +
                "series=" + series +
                ", category=" + category +
                '}';
    }

    // Station methods

    public void addStation(int siteId) {
        // The list is created on first use because the field stays null until a station is added
        // or a deserialized value fills it.
        if(this.station == null) {
            this.station = new ArrayList<ID>();
        }
        addIdIfDoesNotExists(this.station, siteId);
    }

    public void removeStation(int siteId) {
        removeIdIfExists(station, siteId);
    }

    // Series methods

    public void addSeries(int seriesId) {
        if(this.series == null) {
            this.series = new ArrayList<ID>();
        }
        addIdIfDoesNotExists(this.series, seriesId);
    }

    public void removeSeries(int seriesId) {
        removeIdIfExists(series, seriesId);
    }

    // Category methods

    public void addCategory(int categoryId) {
        if(this.category == null) {
            this.category = new ArrayList<ID>();
        }
        addIdIfDoesNotExists(this.category, categoryId);
    }

    public void removeCategory(int categoryId) {
        removeIdIfExists(category, categoryId);
    }

    // Show methods

    public void addShow(int showId) {
        if(this.show == null) {
            this.show = new ArrayList<>();
        }
        addIdIfDoesNotExists(this.show, showId);
    }

    public void removeShow(int showId) {
        removeIdIfExists(show, showId);
    }

    // Podcast methods

    public void addPodcast(int podcastId) {
        if(this.podcast == null) {
            this.podcast = new ArrayList<>();
        }
        addIdIfDoesNotExists(this.podcast, podcastId);
    }

    public void removePodcast(int podcastId) {
        removeIdIfExists(podcast, podcastId);
    }

    // Stream methods

    public void addStream(int streamId) {
        if(this.stream == null) {
            this.stream = new ArrayList<>();
        }
        addIdIfDoesNotExists(this.stream, streamId);
    }

    public void removeStream(int streamId) {
        removeIdIfExists(stream, streamId);
    }

    public List<ID> getPodcastIds() {
        return podcast;
    }

    public List<ID> getSeriesIds() {
        return series;
    }

    public List<ID> getShowIds() {
        return show;
    }

    public List<ID> getStationIds() {
        return station;
    }

    public List<ID> getCategoryIds() {
        return category;
    }

    public List<ID> getStreamIds() {
        return stream;
    }

    // Contains methods
    public boolean containsStationId(ID id) {
        return containsId(id, station);
    }

    public boolean containsCategoryId(ID id) {
        return containsId(id, category);
    }

    public boolean containsSeriesId(ID id) {
        return containsId(id, series);
    }

    public boolean containsShowId(ID id) {
        return containsId(id, show);
    }

    public boolean containsPodcastId(ID id) {
        return containsId(id, podcast);
    }

    public boolean containsStreamId(ID id) {
        return containsId(id, stream);
    }

    // Methods to handle generic ID array

    private boolean containsId(ID id, List<ID> idArray) {
        // An empty list answers false at once; otherwise entries are scanned in order and null
        // entries are skipped, so [null, ID(5)] still finds 5. The id argument must be non-null
        // because its field is read on each comparison.
        if (Utils.isEmpty(idArray)) {
            return false;
        } else {
            for (int i = 0; i < idArray.size(); i++) {
                ID currentId = idArray.get(i);
                if (currentId != null) {
                    if (currentId.id == id.id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void addIdIfDoesNotExists(List<ID> idList, int id) {
        // This linear scan keeps each list free of duplicate ids: adding 7 to [3, 7] returns here
        // and leaves the list unchanged. The list must be non-null, which every add method ensures
        // by creating it before the call.
        for(int i = 0; i < idList.size(); i++) {
            ID currentId = idList.get(i);
            if (currentId.id == id) {
                return;
            }
        }

        idList.add(new ID(id));
    }

    private void removeIdIfExists(List<ID> idList, int id) {
        if(idList == null) {
            return;
        }
        for(int i = 0; i < idList.size(); i++) {
            ID currentId = idList.get(i);
            if (currentId.id == id) {
                // remove(Object) locates the entry through ID.equals, which compares the int id,
                // so the first ID with the matching value is the one dropped.
                idList.remove(currentId);
            }
        }
    }

}
