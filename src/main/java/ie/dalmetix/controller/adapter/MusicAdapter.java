/*
 * Builds the music page as a vertical list of title rows, a MUSIC row that hosts a nested
 * horizontal list of streams, mood buttons, and a footer. The MUSIC row is filled by creating a
 * MusicStreamAdapter for its streams and handing it the stream and play/pause listeners held here.
 * The most recent such adapter is kept so updateMusic can refresh the streams alone. One
 * horizontal LinearLayoutManager is built in the constructor and shared by every MUSIC row
 * binding. Listeners must be set before rows bind, since they are copied into holders and nested
 * adapters at bind time.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.MusicPageItem;
import ie.dalmetix.model.MusicPageItemType;
import ie.dalmetix.utils.GlideApp;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseApplication app;
    private ArrayList<MusicPageItem> items;
    /**
     * Shared by every MUSIC row. RecyclerView rejects a layout manager already attached to another
     * list, so only one MUSIC row can be attached at a time.
     */
    private LinearLayoutManager musicLayoutManager;
    /**
     * The nested adapter from the latest setMusic call; each call replaces the previous one.
     */
    private MusicStreamAdapter musicAdapter;
    private View.OnClickListener onMusicButtonClickListener;
    private View.OnClickListener onMusicPlayPauseButtonClickListener;
    private View.OnClickListener onMoodButtonClickListener;

    public void setOnMusicButtonClickListener(View.OnClickListener listener) {
        onMusicButtonClickListener = listener;
    }

    public void setOnMusicPlayPauseButtonClickListener(View.OnClickListener listener) {
        onMusicPlayPauseButtonClickListener = listener;
    }

    public void setOnMoodButtonClickListener(View.OnClickListener listener) {
        onMoodButtonClickListener = listener;
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public ImageButton btnTitle;

        public TitleViewHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            btnTitle = (ImageButton) v.findViewById(R.id.btnTitle);
        }
    }

    /**
     * Footer rows carry no data and are never bound.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) {
            super(v);
        }
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recItems;

        public ListViewHolder(View v) {
            super(v);
            recItems = (RecyclerView) v.findViewById(R.id.recItems);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imgItem;
        TextView txtItem;
        View btnItem;

        public ItemViewHolder(View v) {
            super(v);
            btnItem = v.findViewById(R.id.btnItem);
            imgItem = (ImageView) v.findViewById(R.id.imgItem);
            txtItem = (TextView) v.findViewById(R.id.txtItem);
        }
    }

    public MusicAdapter(ArrayList<MusicPageItem> list) {
        items = list;
        app = BaseApplication.getInstance();
        musicLayoutManager = new LinearLayoutManager(app);
        musicLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.getValue();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MusicPageItemType.TITLE.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_title, parent, false);
            return new TitleViewHolder(v);
        } else if (viewType == MusicPageItemType.MUSIC.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discover_list, parent, false);
            return new MusicAdapter.ListViewHolder(v);
        } else if (viewType == MusicPageItemType.MOOD.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_music_mood, parent, false);
            return new MusicAdapter.ItemViewHolder(v);
        } else {
            // Any type other than TITLE, MUSIC or MOOD gets the footer layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer, parent, false);
            return new FooterViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MusicPageItem item = items.get(position);

        // Footer rows fall through unbound.
        switch (item.type) {
            case TITLE:
                setTitle((TitleViewHolder) holder, item);
                break;
            case MUSIC:
                setMusic((ListViewHolder) holder, item);
                break;
            case MOOD:
                setMood((ItemViewHolder) holder, item);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setTitle(TitleViewHolder holder, MusicPageItem item) {
        holder.txtTitle.setText(item.title);
    }

    public void setMusic(ListViewHolder holder, MusicPageItem item) {
        // Fixed size lets RecyclerView skip re-measuring the nested list when its content changes.
        holder.recItems.setHasFixedSize(true);
        holder.recItems.setNestedScrollingEnabled(false);
        holder.recItems.setLayoutManager(musicLayoutManager);
        // Each binding builds a new adapter from item.musicStreams, so a rebind resets the nested
        // list's content to this item's streams.
        musicAdapter = new MusicStreamAdapter(item.musicStreams);
        musicAdapter.setOnItemClickListener(onMusicButtonClickListener);
        musicAdapter.setOnPlayPauseClickListener(onMusicPlayPauseButtonClickListener);
        holder.recItems.setAdapter(musicAdapter);
    }

    public void setMood(ItemViewHolder holder, MusicPageItem item) {
        // A mood without an "http" image shows no image.
        if (item.mood.imageUrl != null && item.mood.imageUrl.startsWith("http")) {
            // A failed load is only printed; the row still gets its text, listener and
            // description.
            try {
                GlideApp.with(app).load(item.mood.imageUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.imgItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Clearing cancels a load pending from the recycled row's previous mood.
            GlideApp.with(app).clear(holder.imgItem);
            holder.imgItem.setImageDrawable(null);
        }

        holder.txtItem.setText(item.mood.title);
        holder.btnItem.setOnClickListener(onMoodButtonClickListener);
        // The mood is stored as the tag for the shared mood listener.
        holder.btnItem.setTag(item.mood);

        String s = app.getString(R.string.talkback_mood_button);
        // The mood title must not be null, since String.replace rejects a null replacement.
        s = s.replace("#TITLE#", item.mood.title);
        holder.btnItem.setContentDescription(s);
    }

    /**
     * Refreshes only the stream rows of the latest nested adapter. It avoids rebinding the outer
     * MUSIC row, which would build a fresh adapter. It does nothing before any MUSIC row has
     * bound.
     */
    public void updateMusic() {
        if (musicAdapter != null) {
            musicAdapter.notifyDataSetChanged();
        }
    }
}
