/*
 * Lists downloaded series and shows, with title and footer rows, from a caller-supplied list of
 * CollectionPageItem, reusing the row binders and holders of BaseItemAdapter. Each item's type
 * value serves as its view type: onCreateViewHolder picks a layout from it, and onBindViewHolder
 * casts the holder by the same type before delegating to the matching setter.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.CollectionPageItem;
import ie.dalmetix.model.CollectionPageItemType;

import java.util.ArrayList;

public class DownloadsSeriesShowAdapter extends BaseItemAdapter {

    /**
     * Declared here, so it hides the inherited items field and is the list read by the count, type
     * and bind methods below.
     */
    private ArrayList<CollectionPageItem> items;

    public DownloadsSeriesShowAdapter(ArrayList<CollectionPageItem> items) {
        this.items = items;
        this.app = BaseApplication.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.getValue();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // title
        if (viewType == CollectionPageItemType.TITLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_downloads_list_title, parent, false);
            return new TitleViewHolder(view);
        }

        // series and show
        else if (viewType == CollectionPageItemType.SERIES.getValue() || viewType == CollectionPageItemType.SHOW.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_collection_show_series, parent, false);
            return new ShowSeriesViewHolder(view);
        }

        // footer
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer, parent, false);
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CollectionPageItem item = this.items.get(position);
        if (item.type == CollectionPageItemType.TITLE) {
            setTitle((TitleViewHolder)holder, item);
        } else if (item.type == CollectionPageItemType.SERIES) {
            setSeries((ShowSeriesViewHolder)holder, item.seriesItem, true);
        } else if (item.type == CollectionPageItemType.SHOW) {
            setShow((ShowSeriesViewHolder)holder, item.showItem);
        } else if (item.type == CollectionPageItemType.PODCAST) {
            setPodcast((PodcastViewHolder)holder, item.podcastItem);
        }
    }

    protected void setTitle(TitleViewHolder holder, CollectionPageItem item) {
        holder.txtTitle.setText(item.title);
    }
}
