/*
 * Row kinds for collection pages with fixed codes 0 to 6; fromInt reverses getValue and returns
 * null for any other code.
 */
package ie.dalmetix.model;

public enum CollectionPageItemType {
    TITLE(0),
    SERIES(1),
    SHOW(2),
    PODCAST(3),
    STREAM(4),
    DIVIDER(5),
    FOOTER(6);


    private final int value;
    private CollectionPageItemType(int value) { this.value = value; }
    public int getValue() { return value; }

    public static CollectionPageItemType fromInt(int value) {
        switch (value) {
            case 0: return TITLE;
            case 1: return SERIES;
            case 2: return SHOW;
            case 3: return PODCAST;
            case 4: return STREAM;
            case 5: return DIVIDER;
            case 6: return FOOTER;
        }
        return null;
    }


}
