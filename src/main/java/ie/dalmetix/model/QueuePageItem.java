/*
 * One row of the queue page: a type plus either a title or an on-demand item, depending on the
 * constructor used; all three constructors leave order at 0.
 */
package ie.dalmetix.model;

import java.io.Serializable;

public class QueuePageItem implements Serializable
{
    public QueuePageItemType type;

    public String title;
    public BaseOnDemandItem onDemandItem;

    public int order;

    public QueuePageItem(QueuePageItemType type)
    {
        this.type = type;
    }

    public QueuePageItem(QueuePageItemType type, String title)
    {
        this.type = type;
        this.title = title;
    }

    public QueuePageItem(QueuePageItemType type, BaseOnDemandItem onDemandItem)
    {
        this.type = type;
        this.onDemandItem = onDemandItem;
    }
}
