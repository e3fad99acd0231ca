/*
 * Lists the kinds of downloads page rows, each with a fixed int code from 0 to 7 that getValue
 * returns and fromInt maps back to the constant.
 */
package ie.dalmetix.model;

public enum DownloadsPageItemType
{
    HEADER(0),
    TITLE(1),
    PODCASTS_BUTTON(2),
    LISTEN_BACK_BUTTON(3),
    PODCAST_ITEM_BUTTON(4),
    LISTEN_BACK_ITEM_BUTTON(5),
    FOOTER(6),
    DIVIDER(7);

    private final int value;
    private DownloadsPageItemType(int value)
    {
        this.value = value;
    }
    public int getValue()
    {
        return value;
    }

    public static DownloadsPageItemType fromInt(int value)
    {
        switch (value)
        {
            case 0:
                return HEADER;
            case 1:
                return TITLE;
            case 2:
                return PODCASTS_BUTTON;
            case 3:
                return LISTEN_BACK_BUTTON;
            case 4:
                return PODCAST_ITEM_BUTTON;
            case 5:
                return LISTEN_BACK_ITEM_BUTTON;
            case 6:
                return FOOTER;
            case 7:
                return DIVIDER;
            default:
                // Codes outside 0 to 7 give null. A new constant needs a matching case here, or
                // fromInt cannot return it.
                return null;
        }
    }

}
