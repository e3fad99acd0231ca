/*
 * Deep-link action kinds with integer codes; 0 to 7 are consecutive and NONE uses 10, so fromInt
 * returns null for 8, 9 and any other unlisted code.
 */
package ie.dalmetix.model;

// (10) NONE is the action used when no other action applies.
public enum DeepLinkActionType {
    DISCOVER(0),
    STATIONS(1),
    PODCAST(2),
    MUSIC(3),
    SHOW(4),
    PICK(5),
    APP_LISTING(6),
    WEB(7),
    NONE(10);


    private final int value;
    private DeepLinkActionType(int value){ this.value = value; }
    public int getValue() { return value; }

    public static DeepLinkActionType fromInt(int value) {
        switch (value) {
            case 0 : return DISCOVER;
            case 1 : return STATIONS;
            case 2 : return PODCAST;
            case 3 : return MUSIC;
            case 4 : return SHOW;
            case 5 : return PICK;
            case 6 : return APP_LISTING;
            case 7 : return WEB;
            case 10 : return NONE;
        }
        return null;
    }


}
