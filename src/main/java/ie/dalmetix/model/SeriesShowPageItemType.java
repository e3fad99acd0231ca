/*
 * Row kinds for the series and show page. Each kind is paired with a fixed int, which getValue
 * returns and fromInt maps back to the kind.
 */
package ie.dalmetix.model;

public enum SeriesShowPageItemType {
    SERIES_HEADER(0),
    SHOW_HEADER(1),
    PODCAST(2),
    LISTEN_BACK(3),
    LOADING(4),
    DIVIDER(5),
    FOOTER(6);

    private final int value;

    private SeriesShowPageItemType(int type) {
        this.value = type;
    }

    public int getValue() {
        return value;
    }

    /**
     * Reverse of getValue. Any int outside 0 to 6, such as 7 or -1, yields null.
     */
    public static SeriesShowPageItemType fromInt(int i) {
        switch (i) {
            case 0:
                return SERIES_HEADER;
            case 1:
                return SHOW_HEADER;
            case 2:
                return PODCAST;
            case 3:
                return LISTEN_BACK;
            case 4:
                return LOADING;
            case 5:
                return DIVIDER;
            case 6:
                return FOOTER;
        }
        return null;
    }
}
