/*
 * Lists one day's schedule followed by a trailing padding row. Each schedule row looks up its show
 * in the application's shows feed by showId to get the logo and title, and shows the slot time.
 * The on-now marker appears only when the adapter has been flagged as today and the current clock
 * time falls inside the item's slot. The row's click tag is the looked-up ShowItem.
 */
package ie.dalmetix.controller.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.PaddingItem;
import ie.dalmetix.model.ScheduleItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.utils.GlideApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScheduleDayItemAdapter extends BaseItemAdapter {

    /**
     * Only affects the on-now marker. Setting it does not rebind rows.
     */
    private boolean today = false;

    /**
     * Copies the schedule items and appends one PaddingItem, so an empty day still gets a footer
     * row.
     */
    public ScheduleDayItemAdapter(ArrayList<ScheduleItem> shows) {
        this.items.addAll(shows);
        this.items.add(new PaddingItem());
        app = BaseApplication.getInstance();
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    /**
     * 6 for schedule rows and 8 for everything else, which here means the trailing padding.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = items.get(position);

        // if schedule
        if(object instanceof ScheduleItem) {
            return 6;

            // else empty row
        } else {
            return 8;
        }
    }

    /**
     * getItemViewType only returns 6 or 8, so the null branch is not reached by values from this
     * class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // if schedule
        if(viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_schedule, parent, false);
            return new ItemViewHolder(view);

            // if empty row
        } else if(viewType == 8) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_footer, parent, false);
            return new EmptyViewHolder(view);

            // else
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object object = items.get(position);

        if(object instanceof ScheduleItem) {
            ScheduleItem item = (ScheduleItem) object;
            ShowItem showItem = app.showsFeed.getShow(item.showId);
            ItemViewHolder vh = (ItemViewHolder) holder;
            // The view is cleared before any possible load, so a recycled row with an unknown show
            // or a non-http logo does not keep the previous logo.
            GlideApp.with(app).clear(vh.imgItem);

            if(showItem != null) {
                // set image
                if(showItem.logoUrl != null && showItem.logoUrl.startsWith("http")) {
                    GlideApp.with(app)
                            .load(showItem.logoUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(vh.imgItem);
                }

                // set show title
                vh.txtScheduleShow.setText(showItem.title);

            } else {
                // Shows not found in the feed get a fixed title and no image.
                vh.txtScheduleShow.setText("Unknown");
            }

            // get time of day
            Calendar calendar = GregorianCalendar.getInstance();
            // Encodes the clock as an HHMM integer, for example 14:05 gives 14 × 100 + 5 = 1405,
            // for isOnNow. It is read at bind time, so the marker changes only when the row is
            // rebound.
            int timeOfDay = (calendar.get(Calendar.HOUR_OF_DAY) * 100) + calendar.get(Calendar.MINUTE);

            // if today and schedule item is show now
            if(today && item.isOnNow(timeOfDay)) {
                vh.lytShowTime.setVisibility(View.VISIBLE);
            } else {
                vh.lytShowTime.setVisibility(View.GONE);
            }

            // set time
            vh.txtScheduleTime.setText(item.getTime());

            // set listeners and tags
            vh.lytItem.setOnClickListener(onItemClickListener);
            // The tag is the looked-up ShowItem, which is null for shows not in the feed, so the
            // click listener can get a null tag.
            vh.lytItem.setTag(showItem);
        }
    }

    // region ItemViewHolder

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lytItem;
        ImageView imgItem;
        LinearLayout lytShowTime;
        TextView txtScheduleShow;
        TextView txtScheduleTime;
        View btnItem;

        /**
         * Looks up the views of the schedule row layout once per holder so binding does not search
         * the tree again.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);

            lytItem = itemView.findViewById(R.id.lytItem);
            imgItem = itemView.findViewById(R.id.imgItem);
            lytShowTime = itemView.findViewById(R.id.lytShowTime);
            txtScheduleShow = itemView.findViewById(R.id.txtScheduleShow);
            txtScheduleTime = itemView.findViewById(R.id.txtScheduleTime);
            btnItem = itemView.findViewById(R.id.btnItem);
        }
    }

    // endregion
}
