/*
 * Holds one row of the downloads page. The constructor used sets type plus a title for header,
 * title and button rows, a PodcastItem for episode rows, or neither.
 */
package ie.dalmetix.model;

import java.io.Serializable;

public class DownloadsPageItem implements Serializable
{

    public DownloadsPageItemType type;
    public String title;
    public PodcastItem podcastItem;

    public DownloadsPageItem(DownloadsPageItemType type)
    {
        this.type = type;
    }

    public DownloadsPageItem(DownloadsPageItemType type, String title)
    {
        this.type = type;
        this.title = title;
    }

    public DownloadsPageItem(DownloadsPageItemType type, PodcastItem podcastItem)
    {
        this.type = type;
        this.podcastItem = podcastItem;
    }

}
