/*
 * Row kinds for the manage-subscriptions page, with fixed ints 0 to 4.
 */
package ie.dalmetix.model;

public enum ManageSubscriptionsPageItemType {
    TITLE(0),
    SWITCH(1),
    SERIES(2),
    FOOTER(3),
    HEADER(4);

    private final int value;
    private ManageSubscriptionsPageItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Reverses getValue; any int outside 0 to 4 returns null, so fromInt(5) is null.
     */
    public static ManageSubscriptionsPageItemType fromInt(int value) {
        switch(value) {
            case 0:
                return TITLE;
            case 1:
                return SWITCH;
            case 2:
                return SERIES;
            case 3:
                return FOOTER;
            case 4:
                return HEADER;
        }
        return null;
    }
}
