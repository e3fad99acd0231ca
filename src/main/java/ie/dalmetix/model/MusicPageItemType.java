/*
 * Row kinds shared by the music page and the mood pages, with fixed ints 0 to 3.
 */
package ie.dalmetix.model;

public enum MusicPageItemType {
    TITLE(0),
    MUSIC(1),
    MOOD(2),
    FOOTER(3);

    private final int value;
    private MusicPageItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any int outside 0 to 3 returns null.
     */
    public static MusicPageItemType fromInt(int value) {
        switch(value) {
            case 0:
                return TITLE;
            case 1:
                return MUSIC;
            case 2:
                return MOOD;
            case 3:
                return FOOTER;
        }
        return null;
    }
}
