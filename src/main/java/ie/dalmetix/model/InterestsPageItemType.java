/*
 * Row kinds for the interests page, each with a fixed int that fromInt maps back.
 */
package ie.dalmetix.model;

public enum InterestsPageItemType {
    TITLE(0),
    ITEM_BUTTON(1),
    FOOTER(2),
    HEADER(3);

    private final int value;
    private InterestsPageItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any int outside 0 to 3, so callers that convert stored values must check
     * the result.
     */
    public static InterestsPageItemType fromInt(int value) {
        switch(value) {
            case 0:
                return TITLE;
            case 1:
                return ITEM_BUTTON;
            case 2:
                return FOOTER;
            case 3:
                return HEADER;
        }
        return null;
    }
}
