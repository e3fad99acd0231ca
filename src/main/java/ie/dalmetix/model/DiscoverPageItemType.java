/*
 * Lists the kinds of discover page rows, each with a fixed int code from 0 to 8 that getValue
 * returns and fromInt maps back to the constant.
 */
package ie.dalmetix.model;

public enum DiscoverPageItemType
{
    TITLE_LIVE_NOW(0),
    TITLE_FEATURED(1),
    TITLE_RECOMMENDED(2),
    TITLE_NEW_RELEASES(3),
    LIVE_NOW(4),
    FEATURED(5),
    RECOMMENDED(6),
    NEW_RELEASES(7),
    FOOTER(8);

    private final int value;
    /**
     * The code is passed in explicitly, so reordering the constants leaves each one's code
     * unchanged.
     */
    private DiscoverPageItemType(int value)
    {
        this.value = value;
    }
    public int getValue()
    {
        return value;
    }

    public static DiscoverPageItemType fromInt(int value)
    {
        switch (value)
        {
            case 0:
                return TITLE_LIVE_NOW;
            case 1:
                return TITLE_FEATURED;
            case 2:
                return TITLE_RECOMMENDED;
            case 3:
                return TITLE_NEW_RELEASES;
            case 4:
                return LIVE_NOW;
            case 5:
                return FEATURED;
            case 6:
                return RECOMMENDED;
            case 7:
                return NEW_RELEASES;
            case 8:
                return FOOTER;
            default:
                // Any code outside 0 to 8 yields null, so callers must check for it. A new
                // constant needs its own case here, or fromInt can never return it.
                return null;
        }
    }

}
