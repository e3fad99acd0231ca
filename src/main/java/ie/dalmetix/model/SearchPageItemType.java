/*
 * Lists the kinds of search page rows and pairs each with a fixed integer. getValue and fromInt
 * are inverses over 0 to 12, and the numbers follow declaration order.
 */
package ie.dalmetix.model;

/**
 ----------------------------------------------------------------
 * Class containing the type of items that can be used by the search page.
 ----------------------------------------------------------------
 */
public enum SearchPageItemType {
    QUERY(0),
    TITLE(1),
    TITLE_RECENT_RESULTS(2),
    SERIES(3),
    SHOW(4),
    PODCAST(5),
    LISTEN_BACK(6),
    STATION(7),
    STREAM(8),
    MORE(9),
    DIVIDER(10),
    LOADING(11),
    FOOTER(12);

    /**
     * The value is stored explicitly rather than taken from ordinal(), so reordering the constants
     * leaves getValue unchanged, but fromInt's switch must be kept in step.
     */
    private final int value;

    SearchPageItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any number outside 0 to 12 gives null, so callers converting stored or external values must
     * handle it.
     */
    public static SearchPageItemType fromInt(int value) {
        switch (value) {
            case 0:
                return QUERY;
            case 1:
                return TITLE;
            case 2:
                return TITLE_RECENT_RESULTS;
            case 3:
                return SERIES;
            case 4:
                return SHOW;
            case 5:
                return PODCAST;
            case 6:
                return LISTEN_BACK;
            case 7:
                return STATION;
            case 8:
                return STREAM;
            case 9:
                return MORE;
            case 10:
                return DIVIDER;
            case 11:
                return LOADING;
            case 12:
                return FOOTER;
            default:
                return null;
        }
    }
}
