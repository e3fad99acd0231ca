/*
 * Supplies ready-made Comparator instances for sorting podcast, series, show and recommendation
 * lists by publish date, id, punctuation-stripped title or subscription state. Date ordering
 * parses each publishedAt string through DateTimeManager.getDate, and subscription ordering asks
 * the BaseApplication singleton about each item, so both depend on that shared state. The id and
 * title comparators read only the two items being compared.
 */
package ie.dalmetix.utils;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.RecommendationsItem;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;

import java.util.Comparator;
import java.util.Date;

public class Comparators {

    // Podcasts
    public static Comparator<PodcastItem> comparePodcastByNewOld = new Comparator<PodcastItem>() {
        // Parses both publishedAt strings on every comparison and compares the second date with
        // the first, so the latest comes first: an item dated the 5th sorts before one dated the
        // 3rd. Each string must match one of getDate's two patterns, since an unparsed string
        // yields null and compareTo then throws NullPointerException.
        public int compare(PodcastItem p1, PodcastItem p2) {
            Date date1 = DateTimeManager.getDate(p1.publishedAt);
            Date date2 = DateTimeManager.getDate(p2.publishedAt);

            return date2.compareTo(date1);
        }
    };

    public static Comparator<PodcastItem> comparePodcastByOldNew = new Comparator<PodcastItem>() {
        // Same parsing as comparePodcastByNewOld with the operands in natural order, so the
        // earliest date comes first.
        public int compare(PodcastItem p1, PodcastItem p2) {
            Date date1 = DateTimeManager.getDate(p1.publishedAt);
            Date date2 = DateTimeManager.getDate(p2.publishedAt);

            return date1.compareTo(date2);
        }
    };

    public static Comparator<PodcastItem> comparePodcastByAZ = new Comparator<PodcastItem>() {
        // Removes every character other than ASCII letters, digits and spaces, then compares
        // case-sensitively by char code: "The 'Big' Show!" becomes "The Big Show", and a title
        // starting upper-case precedes one starting lower-case.
        public int compare(PodcastItem p1, PodcastItem p2) {
            return p1.title.replaceAll("[^A-Za-z0-9 ]", "").compareTo(p2.title.replaceAll("[^A-Za-z0-9 ]", ""));
        }
    };

    public static Comparator<PodcastItem> comparePodcastBySubscribed = new Comparator<PodcastItem>() {
        // Boolean orders false before true, so comparing the second flag with the first puts
        // subscribed items first; subscription is looked up by the podcast's seriesId, not by its
        // own id.
        public int compare(PodcastItem p1, PodcastItem p2) {
            Boolean subs1 = BaseApplication.getInstance().isSubscribed(p1.seriesId);
            Boolean subs2 = BaseApplication.getInstance().isSubscribed(p2.seriesId);
            return subs2.compareTo(subs1);
        }
    };

    // Series
    public static Comparator<SeriesItem> compareSeriesByRecentlyUpdated = new Comparator<SeriesItem>() {
        public int compare(SeriesItem s1, SeriesItem s2) {
            // Orders by descending id, so id 42 sorts before id 7.
            return Integer.valueOf(s2.id).compareTo(Integer.valueOf(s1.id));
        }
    };

    public static Comparator<SeriesItem> compareSeriesByAZ = new Comparator<SeriesItem>() {
        public int compare(SeriesItem s1, SeriesItem s2) {
            // Same title cleaning and case-sensitive comparison as comparePodcastByAZ.
            return s1.title.replaceAll("[^A-Za-z0-9 ]", "").compareTo(s2.title.replaceAll("[^A-Za-z0-9 ]", ""));
        }
    };

    public static Comparator<SeriesItem> compareSeriesBySubscribed = new Comparator<SeriesItem>() {
        public int compare(SeriesItem s1, SeriesItem s2) {
            // Subscribed series come first, checked by the series' own id rather than a seriesId
            // field.
            Boolean subs1 = BaseApplication.getInstance().isSubscribed(s1.id);
            Boolean subs2 = BaseApplication.getInstance().isSubscribed(s2.id);
            return subs2.compareTo(subs1);
        }
    };

    // Shows
    public static Comparator<ShowItem> compareShowByRecentlyUpdated = new Comparator<ShowItem>() {
        public int compare(ShowItem s1, ShowItem s2) {
            // Descending id, as in compareSeriesByRecentlyUpdated.
            return Integer.valueOf(s2.id).compareTo(Integer.valueOf(s1.id));
        }
    };

    public static Comparator<ShowItem> compareShowByAZ = new Comparator<ShowItem>() {
        // Same title cleaning and case-sensitive comparison as comparePodcastByAZ.
        public int compare(ShowItem s1, ShowItem s2) {
            return s1.title.replaceAll("[^A-Za-z0-9 ]", "").compareTo(s2.title.replaceAll("[^A-Za-z0-9 ]", ""));
        }
    };

    public static Comparator<ShowItem> compareShowBySubscribed = new Comparator<ShowItem>() {
        public int compare(ShowItem s1, ShowItem s2) {
            // Orders by descending id
            return Integer.valueOf(s2.id).compareTo(Integer.valueOf(s1.id));
        }
    };

    // Recommendations
    public static Comparator<RecommendationsItem> compareRecommendationByRecentlyUpdated = new Comparator<RecommendationsItem>() {
        public int compare(RecommendationsItem r1, RecommendationsItem r2) {
            // Descending id, as in compareSeriesByRecentlyUpdated.
            return Integer.valueOf(r2.id).compareTo(Integer.valueOf(r1.id));
        }
    };

    public static Comparator<RecommendationsItem> compareRecommendationByAZ = new Comparator<RecommendationsItem>() {
        public int compare(RecommendationsItem r1, RecommendationsItem r2) {
            return r1.title.replaceAll("[^A-Za-z0-9 ]", "").compareTo(r2.title.replaceAll("[^A-Za-z0-9 ]", ""));
        }
    };

    public static Comparator<RecommendationsItem> compareRecommendationBySubscribed = new Comparator<RecommendationsItem>() {
        public int compare(RecommendationsItem r1, RecommendationsItem r2) {
            // Orders by descending id
            return Integer.valueOf(r2.id).compareTo(Integer.valueOf(r1.id));
        }
    };

}
