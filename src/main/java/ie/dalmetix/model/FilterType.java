/*
 * Maps the list filter choices (unplayed, played, downloaded, none) to fixed ints and back.
 */
package ie.dalmetix.model;

public enum FilterType {
   UNPLAYED(0),
   PLAYED(1),
   DOWNLOADED(2),
   NONE(3);

    private final int value;
    private FilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Reverses getValue for 0 to 3; any other int, such as 4 or -1, falls through to null.
     */
    public static FilterType fromInt(int value) {
        switch(value) {
            case 0:
                return UNPLAYED;
            case 1:
                return PLAYED;
            case 2:
                return DOWNLOADED;
            case 3:
                return NONE;

        }
        return null;
    }
}
