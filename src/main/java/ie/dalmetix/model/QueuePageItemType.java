package ie.dalmetix.model;

/**
 * Row types for the queue page; the values skip 2, so fromInt(2) and any unknown value return
 * null.
 */
public enum QueuePageItemType
{
    HEADER(0),                  // Now Playing header
    TITLE(1),                   // Next Up title
    NOW_PLAYING_BUTTON(3),      // Now Playing episode
    NEXT_UP_BUTTON(4),          // Next Up episode
    FOOTER(5),
    DIVIDER(6);


    private final int value;

    QueuePageItemType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static QueuePageItemType fromInt(int value)
    {
        for (QueuePageItemType bt : values()) if (bt.getValue() == value) return bt;
        return null;
    }
}
