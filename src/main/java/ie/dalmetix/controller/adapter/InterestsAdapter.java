/*
 * Fills a RecyclerView for choosing interest categories. It shows a fixed-text title row, one
 * tappable button per category, and header and footer rows. Each row's int view type comes from
 * its item's type value. onCreateViewHolder turns that value into a layout and holder, and
 * onBindViewHolder casts the holder back by the same type, so the two must stay in step. Category
 * buttons are styled from the application's current interest state and carry their category as the
 * view tag, so one shared click listener can tell which category was tapped.
 */
package ie.dalmetix.controller.adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.InterestsPageItem;
import ie.dalmetix.model.InterestsPageItemType;
import ie.dalmetix.utils.GlideApp;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused", "StringConcatenationInLoop", "UnusedReturnValue"})
public class InterestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Application instance, used as the Glide context, for string and color lookups, and to ask
    // whether a category is selected.
    private BaseApplication app;
    // The caller's own list, kept by reference; after changing it the caller must notify this
    // adapter.
    private ArrayList<InterestsPageItem> items;
    private View.OnClickListener onItemClickListener;

    // Rows already bound keep the listener they were given, so set this before the list is shown.
    public void setOnItemClickListener(View.OnClickListener listener) {
        onItemClickListener = listener;
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;

        public TitleViewHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        }
    }

    // Used for both header and footer rows, which carry no data and are never bound.
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View v) {
            super(v);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout lytButton;
        public ImageView imgCategory;
        public TextView txtCategory;

        public ItemViewHolder(View v) {
            super(v);
            // The row layout's root must be a RelativeLayout, since the whole row acts as the
            // button.
            lytButton = (RelativeLayout) v;
            imgCategory = (ImageView) v.findViewById(R.id.imgCategory);
            txtCategory = (TextView) v.findViewById(R.id.txtCategory);
        }
    }

    public InterestsAdapter(ArrayList<InterestsPageItem> list) {
        items = list;
        app = BaseApplication.getInstance();
    }

    // Example: a TITLE item returns TITLE.getValue(), onCreateViewHolder inflates row_title for
    // that value, and onBindViewHolder can then cast to TitleViewHolder.
    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.getValue();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == InterestsPageItemType.TITLE.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title, parent, false);
            return new TitleViewHolder(v);
        } else if (viewType == InterestsPageItemType.ITEM_BUTTON.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_interests_category, parent, false);
            return new ItemViewHolder(v);
        } else if (viewType == InterestsPageItemType.HEADER.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header, parent, false);
            return new FooterViewHolder(v);
        } else {
            // Any value other than TITLE, ITEM_BUTTON or HEADER gets the footer layout.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer, parent, false);
            return new FooterViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InterestsPageItem item = items.get(position);
        switch (item.type) {
            case TITLE:
                setTitle((TitleViewHolder) holder, item);
                break;
            case ITEM_BUTTON:
                setItem((ItemViewHolder) holder, item);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // The item is not read; every title row shows the same string resource.
    public void setTitle(TitleViewHolder holder, InterestsPageItem item) {
        holder.txtTitle.setText(R.string.interests_title);
    }

    public void setItem(ItemViewHolder holder, InterestsPageItem item) {
        holder.txtCategory.setText(item.item.title);

        // Only URLs starting with "http" are loaded; otherwise the recycled image view is cleared.
        if (item.item.imageUrl != null && item.item.imageUrl.startsWith("http")) {
            GlideApp.with(app).load(item.item.imageUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imgCategory);
        } else {
            // Clearing cancels a load still pending from the row's previous item, so a late image
            // cannot land on this recycled view.
            GlideApp.with(app).clear(holder.imgCategory);
            holder.imgCategory.setImageDrawable(null);
        }

        String s = "";
        // Both branches set text color, background and image tint, so styling from a recycled
        // row's earlier state never carries over.
        if (app.isInterestedCategory(item.item.id)) {
            s = app.getString(R.string.talkback_interests_item_selected);
            holder.txtCategory.setTextColor(app.getResources().getColor(R.color.shuffle_white));
            holder.lytButton.setBackgroundResource(R.drawable.button_category_selected);
            holder.imgCategory.setColorFilter(ContextCompat.getColor(app, R.color.shuffle_white), PorterDuff.Mode.SRC_ATOP);
        } else {
            s = app.getString(R.string.talkback_interests_item_unselected);
            holder.txtCategory.setTextColor(app.getResources().getColor(R.color.shuffle_black));
            holder.lytButton.setBackgroundResource(R.drawable.button_category_idle);
            holder.imgCategory.clearColorFilter();
        }

        holder.lytButton.setOnClickListener(onItemClickListener);
        // The tag lets the shared listener read which category was tapped.
        holder.lytButton.setTag(item.item);
        // The title must not be null here, since String.replace rejects a null replacement.
        s = s.replace("#NAME#", item.item.title);
        holder.lytButton.setContentDescription(s);
    }
}
