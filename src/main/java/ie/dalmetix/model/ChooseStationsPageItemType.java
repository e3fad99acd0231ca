/*
 * Row kinds for the choose-stations list, each with a fixed integer code that getValue returns and
 * fromInt maps back.
 */
package ie.dalmetix.model;

public enum ChooseStationsPageItemType
{
    TITLE(0),
    ITEM_BUTTON(1),
    FOOTER(2),
    HEADER(3),
    LARGE_ITEM_BUTTON(4);

    private final int value;
    private ChooseStationsPageItemType(int value){ this.value = value; }
    public int getValue() { return value; }

    public static ChooseStationsPageItemType fromInt(int value) {
        switch (value) {
            case 0 : return TITLE;
            case 1 : return ITEM_BUTTON;
            case 2 : return FOOTER;
            case 3 : return HEADER;
            case 4 : return LARGE_ITEM_BUTTON;
        }
        // Codes outside 0 to 4 give null, so callers must check the result.
        return null;
    }

}
