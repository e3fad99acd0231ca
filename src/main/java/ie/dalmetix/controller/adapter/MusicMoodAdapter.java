/*
 * Shows music-page items as title rows and stream rows, with a footer row for any other type. It
 * uses the list, application, holders and binders inherited from BaseItemAdapter. The item type
 * value picks both the layout and the matching cast at bind time.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.MusicPageItem;
import ie.dalmetix.model.MusicPageItemType;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused", "StringConcatenationInLoop", "UnusedReturnValue"})
public class MusicMoodAdapter extends BaseItemAdapter {

    public MusicMoodAdapter(ArrayList<MusicPageItem> list) {
        // Copies the entries into the inherited list, which must already exist when this runs;
        // later changes to the caller's list are not seen.
        items.addAll(list);
        app = BaseApplication.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        // The inherited list holds plain objects, so it must contain only MusicPageItem entries or
        // this cast fails.
        MusicPageItem item = (MusicPageItem) items.get(position);
        return item.type.getValue();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MusicPageItemType.MUSIC.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_music_mood_music, parent, false);
            return new StreamViewHolder(v);
        } else if (viewType == MusicPageItemType.TITLE.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_title, parent, false);
            return new TitleViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer, parent, false);
            return new EmptyViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MusicPageItem item = (MusicPageItem) items.get(position);
        if (item.type == MusicPageItemType.TITLE) {
            setTitle((TitleViewHolder) holder, item.title);
        } else if (item.type == MusicPageItemType.MUSIC) {
            // Stream rows bind item.stream through the inherited setStream; footer rows stay
            // unbound.
            setStream((StreamViewHolder) holder, item.stream);
        }
    }
}
