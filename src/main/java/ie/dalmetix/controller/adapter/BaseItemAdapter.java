/*
 * Binds podcast, show, series, station and stream data into RecyclerView rows and supplies the
 * view holders that those rows use. Subclasses create holders and call the protected set methods,
 * which fill text, load images through Glide with fallback chains, and set accessibility
 * descriptions by replacing the #TITLE# and #STATION# placeholders in string resources. Each
 * clickable view carries its model object in its tag, so the shared click listeners can tell which
 * row was tapped. The listeners come from setters, except the subscribe toggle, which updates
 * subscriptions through the application object and then rebinds every row.
 */
package ie.dalmetix.controller.adapter;

import android.graphics.PorterDuff;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.DownloadsManager;
import ie.dalmetix.model.PaddingItem;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.PublisherItem;
import ie.dalmetix.model.ScheduleItem;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.utils.DateTimeManager;
import ie.dalmetix.utils.GlideApp;
import ie.dalmetix.utils.Touch;
import ie.dalmetix.view.CropTransformation;

import java.util.ArrayList;

public abstract class BaseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
  private static final String TAG = "BaseItemAdapter";

  /**
   * Each view-type code must stay distinct, because RecyclerView keys its pools of recycled
   * holders on the value that getItemViewType returns.
   */
  protected final static int VERY_LARGE_SPACING_TYPE = 7;
  protected final static int SCHEDULE_ITEM_TYPE = 6;
  protected final static int BANNER_ITEM_TYPE = 5;
  protected final static int STREAM_ITEM_TYPE = 4;
  protected final static int SERIES_ITEM_TYPE = 3;
  protected final static int SHOW_ITEM_TYPE = 2;
  protected final static int PODCAST_ITEM_TYPE = 1;
  protected final static int FOOTER_TYPE = 8;

  /**
   * Application singleton that gives access to the feeds, subscription state and playback state.
   * Only the list constructor assigns it.
   */
  protected BaseApplication app;
  /**
   * Rows in display order, mixing model types. The list constructor always appends one
   * PaddingItem, so it is the last row.
   */
  protected ArrayList<Object> items = new ArrayList<>();
  protected View.OnClickListener onItemClickListener;
  /**
   * Shared by every series row. setSeries stores the SeriesItem in the button's tag, and the cast
   * below depends on it; any other tag type throws ClassCastException.
   */
  protected View.OnClickListener onSubscribeClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      // We subscribe to the series, or unsubscribe if already subscribed
      // Update the view

      SeriesItem item = ((SeriesItem)view.getTag());
      if (item != null && app.infoManager.isSubscribed(item.id))
      {
        // Unsubscribe
        app.unsubscribe(item.id);
      }
      else
      {
        // Subscribe
        app.subscribe(item);
      }

      // Rebinds every row, so each series button shows the new tick or plus state and its matching
      // description.
      notifyDataSetChanged();
    }
  };
  protected View.OnClickListener onPlayPauseClickListener;
  protected View.OnClickListener onMoreClickListener;

  /**
   * Leaves items empty with no padding row, and leaves app unassigned.
   */
  public BaseItemAdapter()
  {

  }

  public BaseItemAdapter(ArrayList<Object> items)
  {
    // Copies the caller's elements into this adapter's own list, so later changes to the caller's
    // list do not alter the rows.
    this.items.addAll(items);
    // The padding entry counts as a row. For example, 3 input items give getItemCount() == 4, and
    // position 3 is the PaddingItem.
    this.items.add(new PaddingItem());
    app = BaseApplication.getInstance();
  }

  public void setOnItemClickListener(View.OnClickListener onItemClickListener)
  {
    this.onItemClickListener = onItemClickListener;
  }

  public void setOnPlayPauseClickListener(View.OnClickListener onPlayPauseClickListener)
  {
    this.onPlayPauseClickListener = onPlayPauseClickListener;
  }

  public void setOnMoreClickListener(View.OnClickListener onMoreClickListener)
  {
    this.onMoreClickListener = onMoreClickListener;
  }

  @Override
  public int getItemCount()
  {
    // Includes the trailing padding row when the list constructor was used.
    return items.size();
  }

  /**
   * Binds one podcast episode. Every view is set on every call, including the cleared images, so a
   * recycled holder keeps no state from a previous episode.
   */
  protected void setPodcast(PodcastViewHolder holder, final PodcastItem item)
  {
    // Date
    holder.txtDate.setText(DateTimeManager.getFuzzyDate(item.publishedAt));

    // Title
    holder.txtTitle.setText(item.title);

    // Duration
    holder.txtDuration.setText(Html.fromHtml(DateTimeManager.getDuration(item.durationSeconds, item.isExplicit)));

    // Item Image
    if (item.imageUrl != null && item.imageUrl.startsWith("http"))
    {
      // Only http(s) URLs are loaded. With no usable URL the image is cleared, so a recycled holder
      // does not show the previous row's artwork.
      GlideApp.with(app).load(item.imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgItem);
    }
    else
    {
      // With no usable URL, the image is cleared so the row does not show artwork left from a
      // recycled holder.
      holder.imgItem.setImageBitmap(null);
    }

    // Logo
    PublisherItem publisher = app.publishersFeed.getPublisher(item.publisherId);
    // The publisher logo is circle-cropped. It is cleared when the publisher is unknown or has no
    // http logo URL.
    if (publisher != null && publisher.logoUrl != null && publisher.logoUrl.startsWith("http"))
    {
      GlideApp.with(app).load(publisher.logoUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.circleCropTransform()).into(holder.imgLogo);
    }
    else
    {
      holder.imgLogo.setImageBitmap(null);
    }

    // More
    holder.btnMore.setOnClickListener(onMoreClickListener);
    // Enlarges the touch target of the small overflow button. This happens on each bind, not once
    // per holder.
    Touch.increaseTouchArea(holder.btnMore);
    // The overflow listener gets the PodcastItem from this tag.
    holder.btnMore.setTag(item);

    // For example, a title "Episode 5" turns a resource containing "#TITLE#" into a spoken label
    // with "Episode 5" in its place.
    String more = app.getString(R.string.talkback_podcast_more_button).replace("#TITLE#", item.title);
    holder.btnMore.setContentDescription(more);

    // Play
    if (app.isOnDemandPlaying(item.toOnDemandItem()) && !app.isOnDemandPaused())
    {
      // The pause icon appears only when this episode is the current on-demand item and playback
      // is not paused. A paused current episode shows the play icon, like any other episode.
      holder.btnPlayPause.setImageResource(R.drawable.player_button_pause_shadow);
      holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_podcast_pause_button).replace("#TITLE#", item.title));
    }
    else
    {
      holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
      holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_podcast_play_button).replace("#TITLE#", item.title));
    }
    holder.btnPlayPause.setOnClickListener(onPlayPauseClickListener);
    // The play/pause listener reads the PodcastItem from the tag, the same object that is on
    // btnMore and btnItem.
    holder.btnPlayPause.setTag(item);

    // Item
    holder.btnItem.setOnClickListener(onItemClickListener);
    holder.btnItem.setTag(item);
    String text = app.getString(R.string.talkback_podcast_button).replace("#TITLE#", item.title);
    holder.btnItem.setContentDescription(text);
  }

  /**
   * Binds a radio show row. The main image falls back in turn from the thumbnail, to the full
   * logo, to the publisher logo, and finally to clearing the image.
   */
  protected void setShow(ShowSeriesViewHolder holder, final ShowItem item)
  {
    // Title
    holder.txtTitle.setText(item.title);

    // Image
    if (item.logoThumbnailUrl != null && item.logoThumbnailUrl.startsWith("http"))
    {
      GlideApp.with(app).load(item.logoThumbnailUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgItem);
    }
    else
    {
      if (item.logoUrl != null && item.logoUrl.startsWith("http"))
      {
        GlideApp.with(app).load(item.logoUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgItem);
      }
      else
      {
        PublisherItem publisher = app.publishersFeed.getPublisher(item.publisherId);
        if (publisher != null && publisher.logoUrl != null && publisher.logoUrl.startsWith("http"))
        {
          GlideApp.with(app).load(publisher.logoUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgItem);
        }
        else
        {
          // Cancels any Glide request still pending for this view, so a late load for an earlier
          // row cannot land on it after the bitmap is cleared.
          GlideApp.with(app).clear(holder.imgItem);
          holder.imgItem.setImageBitmap(null);
        }
      }
    }

    // Logo
    StationItem stationItem = app.stationsFeed.getStationById(item.stationId);
    // The corner logo is the dial logo of the show's station, found by stationId. It is cleared
    // when the station is unknown or has no http URL.
    if (stationItem != null && stationItem.getDialLogoUrl() != null && stationItem.getDialLogoUrl().startsWith("http"))
    {
      GlideApp.with(app).load(stationItem.getDialLogoUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgLogo);
    }
    else
    {
      holder.imgLogo.setImageBitmap(null);
    }

    // Type
    holder.txtType.setText(R.string.discover_show);
    // Puts the radio icon at the left of the type label, with no drawable on the other three
    // sides.
    holder.txtType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_radio, 0, 0, 0);

    // Downloads Counter
    if (holder.txtDownloadCounter != null)
    {
      // The counter shows only when the count is positive. For example, 3 unplayed downloads show
      // "3", and 0 hides the badge with GONE so it takes no space.
      int newCount = DownloadsManager.getInstance().getUnplayedDownloadsByShow(item.id);
      if (newCount > 0)
      {
        holder.txtDownloadCounter.setText(String.valueOf(newCount));
        holder.txtDownloadCounter.setVisibility(View.VISIBLE);
      }
      else
      {
        holder.txtDownloadCounter.setVisibility(View.GONE);
      }
    }

    // More
    holder.btnMore.setVisibility(View.GONE);

    // Item
    holder.btnItem.setOnClickListener(onItemClickListener);
    holder.btnItem.setTag(item);
    // Shows get no overflow or subscribe action, so only the row itself is given a listener and a
    // tag.
    holder.btnItem.setContentDescription(app.getString(R.string.talkback_show_button).replace("#TITLE#", item.title));
  }

  /**
   * Binds a podcast series row. When isSubscriptionList is true, and the layout has a download
   * counter, the row shows unplayed downloads and hides the subscribe button. Otherwise the row
   * shows a subscribe toggle.
   */
  protected void setSeries(ShowSeriesViewHolder holder, final SeriesItem item, boolean isSubscriptionList)
  {
    // Title
    holder.txtTitle.setText(item.title);

    // Image
    if (item.logoThumbnailUrl != null && item.logoThumbnailUrl.startsWith("http"))
    {
      GlideApp.with(app).load(item.logoThumbnailUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgItem);
    }
    else
    {
      if (item.logoUrl != null && item.logoUrl.startsWith("http"))
      {
        GlideApp.with(app).load(item.logoUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgItem);
      }
      else
      {
        // A further fallback, not used for shows: the parent show's thumbnail, looked up by
        // showId, is tried before the publisher logo.
        ShowItem showItem = app.showsFeed.getShow(item.showId);
        if (showItem != null && showItem.logoThumbnailUrl != null && showItem.logoThumbnailUrl.startsWith("http"))
        {
          GlideApp.with(app).load(showItem.logoThumbnailUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgItem);
        }
        else
        {
          PublisherItem publisher = app.publishersFeed.getPublisher(item.publisherId);
          if (publisher != null && publisher.logoUrl != null && publisher.logoUrl.startsWith("http"))
          {
            GlideApp.with(app).load(publisher.logoUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgItem);
          }
          else
          {
            GlideApp.with(app).clear(holder.imgItem);
            holder.imgItem.setImageBitmap(null);
          }
        }
      }
    }

    // Logo
    PublisherItem publisher = app.publishersFeed.getPublisher(item.publisherId);
    // The publisher is looked up again here for the circle-cropped corner logo, on its own apart
    // from the image fallback chain above.
    if (publisher != null && publisher.logoUrl != null && publisher.logoUrl.startsWith("http"))
    {
      GlideApp.with(app).load(publisher.logoUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.circleCropTransform()).into(holder.imgLogo);
    }
    else
    {
      holder.imgLogo.setImageBitmap(null);
    }

    // Type
    holder.txtType.setText(R.string.discover_podcast_series);
    holder.txtType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_podcast, 0, 0, 0);

    // If txtDownloadCounter is missing from the layout, even a subscription list takes the else
    // branch and shows the subscribe toggle.
    if (isSubscriptionList && holder.txtDownloadCounter != null)
    {
      // Downloads Counter
      int newCount = DownloadsManager.getInstance().getUnplayedDownloadsBySeries(item.id);
      if (newCount > 0)
      {
        holder.txtDownloadCounter.setText(String.valueOf(newCount));
        holder.txtDownloadCounter.setVisibility(View.VISIBLE);
      }
      else
      {
        holder.txtDownloadCounter.setVisibility(View.GONE);
      }

      // More
      holder.btnMore.setVisibility(View.GONE);
    }
    else
    {
      // More
      holder.btnMore.setVisibility(View.VISIBLE);
      // Tints the tick or plus icon by multiplying it with the shuffle_black colour.
      holder.btnMore.setColorFilter(ContextCompat.getColor(app, R.color.shuffle_black), PorterDuff.Mode.MULTIPLY);
      // Here app.isSubscribed picks the icon, while onSubscribeClickListener checks
      // app.infoManager.isSubscribed to choose the action.
      if (app.isSubscribed(item.id))
      {
        holder.btnMore.setImageResource(R.drawable.button_tick);
        holder.btnMore.setContentDescription(app.getString(R.string.talkback_series_unsubscribe_button).replace("#TITLE#", item.title));
      }
      else
      {
        holder.btnMore.setImageResource(R.drawable.button_plus);
        holder.btnMore.setContentDescription(app.getString(R.string.talkback_series_subscribe_button).replace("#TITLE#", item.title));
      }
    }
    // The listener and tag are set in both branches. In subscription lists the button is GONE, so
    // it cannot be tapped.
    holder.btnMore.setOnClickListener(onSubscribeClickListener);
    holder.btnMore.setTag(item);
    Touch.increaseTouchArea(holder.btnMore);

    // Item
    holder.btnItem.setOnClickListener(onItemClickListener);
    holder.btnItem.setTag(item);
    holder.btnItem.setContentDescription(app.getString(R.string.talkback_series_button).replace("#TITLE#", item.title));
  }

  /**
   * Binds a live station row. When the schedule has an entry on now with a known show, the row
   * shows that show's logo, title and time. Otherwise it falls back to the publisher or onboarding
   * artwork and the station's own title.
   */
  protected void setStation(StationViewHolder holder, StationItem item)
  {
    final ScheduleItem scheduleItem = app.scheduleFeed.getOnNow(item.id);
    // Default spoken label. It is replaced with the live-now label only when the current show is
    // found.
    String text = app.getString(R.string.talkback_live_now_no_schedule_button);
    if (scheduleItem != null)
    {
      // Show item
      ShowItem showItem = app.showsFeed.getShow(scheduleItem.showId);
      if (showItem != null)
      {
        text = app.getString(R.string.talkback_live_now_button);
        if (showItem.logoUrl != null && showItem.logoUrl.startsWith("http"))
        {
          // Resource dimensions are floats in pixels. The casts drop the fraction before the
          // values go to CropTransformation as width, height and offset.
          int width = (int)app.getResources().getDimension(R.dimen.discover_live_now_width);
          int height = (int)app.getResources().getDimension(R.dimen.discover_live_now_image_height);
          int offset = (int)app.getResources().getDimension(R.dimen.discover_live_now_image_crop_offset);
          GlideApp.with(app).load(showItem.logoUrl).transition(DrawableTransitionOptions.withCrossFade()).transform(new CropTransformation(width, height, offset, CropTransformation.CropType.CUSTOM)).into(holder.imgItem);
        }
        else
        {
          holder.imgItem.setImageBitmap(null);
        }

        if (holder.txtShow != null)
        {
          holder.txtShow.setText(showItem.title);
        }

        // The #TITLE# placeholder is filled only in this branch. The #STATION# placeholder is
        // filled further down for both branches.
        text = text.replace("#TITLE#", showItem.title);
      }

      if (holder.txtTime != null)
      {
        // The time is set whenever there is a schedule entry on now, even if its show was not
        // found.
        holder.txtTime.setText(scheduleItem.getTime());
      }
    }
    else
    {
      PublisherItem publisher = app.publishersFeed.getPublisher(item.publisherId);
      if (publisher != null && publisher.logoUrl != null && publisher.logoUrl.startsWith("http"))
      {
        // Uses centerCrop, since in this branch the image is a publisher or onboarding logo and
        // not the show artwork that is cut by the custom crop.
        GlideApp.with(app).load(publisher.logoUrl).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(holder.imgItem);
      }
      else if (item.getOnboardingLogoUrl() != null && item.getOnboardingLogoUrl().startsWith("http"))
      {
        GlideApp.with(app).load(item.getOnboardingLogoUrl()).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(holder.imgItem);
      }
      else
      {
        holder.imgItem.setImageBitmap(null);
      }

      if (item != null)
      {
        if (holder.txtShow != null)
        {
          holder.txtShow.setText(item.getTitle());
        }
      }
      else
      {
        if (holder.txtShow != null)
        {
          holder.txtShow.setText(item.title);
        }
      }
    }

    // Logo
    if (item.getDialLogoUrl() != null && item.getDialLogoUrl().startsWith("http"))
    {
      GlideApp.with(app).load(item.getDialLogoUrl()).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.circleCropTransform()).into(holder.imgLogo);
    }
    else
    {
      holder.imgLogo.setImageBitmap(null);
    }

    // Item
    text = text.replace("#STATION#", item.title);
    // The row's tags hold the StreamItem for this station, not the StationItem, so the item and
    // play listeners receive a stream here just as they do from setStream.
    StreamItem streamItem = app.streamsFeed.getStreamByStationId(item.id);
    holder.btnItem.setOnClickListener(onItemClickListener);
    holder.btnItem.setTag(streamItem);
    holder.btnItem.setContentDescription(text);

    // Pause/Play
    if (holder.btnPlayPause != null)
    {
      // A stop icon, not a pause icon, marks a station whose stream is playing, since live streams
      // are stopped and not paused.
      if (app.isStreamPlaying(streamItem))
      {
        holder.btnPlayPause.setImageResource(R.drawable.player_button_stop);
        holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_live_now_stop_button).replace("#STATION#", item.title));
      }
      else
      {
        holder.btnPlayPause.setImageResource(R.drawable.player_button_play);
        holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_live_now_play_button).replace("#STATION#", item.title));
      }
      holder.btnPlayPause.setOnClickListener(onPlayPauseClickListener);
      holder.btnPlayPause.setTag(streamItem);
    }
  }

  /**
   * Binds a stream row. The spoken label always uses the no-schedule resource, with #STATION#
   * filled from the stream's own title.
   */
  protected void setStream(StreamViewHolder holder, StreamItem item)
  {
    String text = app.getString(R.string.talkback_live_now_no_schedule_button);

    // Image
    PublisherItem publisher = app.publishersFeed.getPublisher(item.publisherId);
    // Image order: the stream's own logo, then the publisher logo, then cleared. The publisher is
    // looked up once and used again for the corner logo.
    if (item.logoUrl != null && item.logoUrl.startsWith("http"))
    {
      GlideApp.with(app).load(item.logoUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgItem);
    }
    else if (publisher != null && publisher.logoUrl != null && publisher.logoUrl.startsWith("http"))
    {
      GlideApp.with(app).load(publisher.logoUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.imgItem);
    }
    else
    {
      holder.imgItem.setImageBitmap(null);
    }

    // Title
    if (holder.txtTitle != null)
    {
      holder.txtTitle.setText(item.title);
    }

    // Logo
    StationItem station = app.stationsFeed.getStationById(item.stationId);
    // The station's circle-cropped dial logo comes first whenever the station is known. The
    // publisher logo is used only when no station matches stationId.
    if (station != null)
    {
      GlideApp.with(app).load(station.getDialLogoUrl()).apply(RequestOptions.circleCropTransform()).into(holder.imgLogo);
    }
    else
    {
      if (publisher != null && publisher.logoUrl != null && publisher.logoUrl.startsWith("http"))
      {
        GlideApp.with(app).load(publisher.logoUrl).apply(RequestOptions.circleCropTransform()).into(holder.imgLogo);
      }
      else
      {
        holder.imgLogo.setImageBitmap(null);
      }
    }

    // Item
    text = text.replace("#STATION#", item.title);
    holder.btnItem.setOnClickListener(onItemClickListener);
    holder.btnItem.setTag(item);
    holder.btnItem.setContentDescription(text);

    // Pause/Play
    if (holder.btnPlayPause != null)
    {
      if (app.isStreamPlaying(item))
      {
        // The shadow versions of the stop and play drawables are used here, while setStation uses
        // the plain ones.
        holder.btnPlayPause.setImageResource(R.drawable.player_button_stop_shadow);
        holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_live_now_stop_button).replace("#STATION#", item.title));
      }
      else
      {
        holder.btnPlayPause.setImageResource(R.drawable.player_button_play_shadow);
        holder.btnPlayPause.setContentDescription(app.getString(R.string.talkback_live_now_play_button).replace("#STATION#", item.title));
      }
      holder.btnPlayPause.setOnClickListener(onPlayPauseClickListener);
      holder.btnPlayPause.setTag(item);
    }
  }

  /**
   * Sets a heading row's text. The caller supplies the string already resolved.
   */
  protected void setTitle(TitleViewHolder holder, String text)
  {
    holder.txtTitle.setText(text);
  }

  /**
   * Caches the child views of a podcast row once per holder, so binds do not call findViewById
   * again. A field is null when the inflated layout lacks that id.
   */
  public static class PodcastViewHolder extends RecyclerView.ViewHolder
  {
    ImageView imgItem;
    ImageView imgLogo;
    TextView txtDate;
    TextView txtTitle;
    TextView txtDuration;
    ImageButton btnPlayPause;
    ImageButton btnMore;
    View btnItem;
    ImageView imgUnplayed;

    public PodcastViewHolder(View itemView)
    {
      super(itemView);
      imgItem = itemView.findViewById(R.id.imgItem);
      imgLogo = itemView.findViewById(R.id.imgLogo);
      btnPlayPause = itemView.findViewById(R.id.btnPlayPause);
      btnMore = itemView.findViewById(R.id.btnMore);
      txtDate = itemView.findViewById(R.id.txtDate);
      txtTitle = itemView.findViewById(R.id.txtTitle);
      txtDuration = itemView.findViewById(R.id.txtDuration);
      btnItem = itemView.findViewById(R.id.btnItem);
      imgUnplayed = itemView.findViewById(R.id.imgUnplayed);
    }
  }

  /**
   * Shared by show and series rows. txtDownloadCounter may be null for layouts without a counter,
   * which is why setShow and setSeries check it.
   */
  public static class ShowSeriesViewHolder extends RecyclerView.ViewHolder
  {
    ImageView imgItem;
    ImageView imgLogo;
    TextView txtTitle;
    TextView txtType;
    View btnItem;
    TextView txtDownloadCounter;
    ImageButton btnMore;

    public ShowSeriesViewHolder(View itemView)
    {
      super(itemView);
      imgItem = itemView.findViewById(R.id.imgItem);
      imgLogo = itemView.findViewById(R.id.imgLogo);
      btnMore = itemView.findViewById(R.id.btnMore);
      txtTitle = itemView.findViewById(R.id.txtTitle);
      txtType = itemView.findViewById(R.id.txtType);
      btnItem = itemView.findViewById(R.id.btnItem);
      txtDownloadCounter = itemView.findViewById(R.id.txtDownloadCounter);
    }
  }

  /**
   * Used by setStation. txtShow, txtTime and btnPlayPause may be null for layouts without them,
   * and setStation checks each before use.
   */
  public static class StationViewHolder extends RecyclerView.ViewHolder
  {
    ImageView imgItem;
    ImageView imgLogo;
    TextView txtShow;
    TextView txtTime;
    View btnItem;
    ImageButton btnPlayPause;

    public StationViewHolder(View itemView)
    {
      super(itemView);
      imgItem = itemView.findViewById(R.id.imgItem);
      imgLogo = itemView.findViewById(R.id.imgLogo);
      txtShow = itemView.findViewById(R.id.txtShow);
      txtTime = itemView.findViewById(R.id.txtTime);
      btnItem = itemView.findViewById(R.id.btnItem);
      btnPlayPause = itemView.findViewById(R.id.btnPlayPause);
    }
  }

  /**
   * Used by setStream, which null-checks txtTitle and btnPlayPause because layouts may omit them.
   */
  public static class StreamViewHolder extends RecyclerView.ViewHolder
  {
    ImageView imgItem;
    ImageView imgLogo;
    TextView txtShow;
    TextView txtTitle;
    TextView txtTime;
    View btnItem;
    ImageButton btnPlayPause;

    public StreamViewHolder(View itemView)
    {
      super(itemView);
      imgItem = itemView.findViewById(R.id.imgItem);
      imgLogo = itemView.findViewById(R.id.imgLogo);
      txtShow = itemView.findViewById(R.id.txtShow);
      txtTitle = itemView.findViewById(R.id.txtTitle);
      txtTime = itemView.findViewById(R.id.txtTime);
      btnItem = itemView.findViewById(R.id.btnItem);
      btnPlayPause = itemView.findViewById(R.id.btnPlayPause);
    }
  }

  /**
   * A holder with no child lookups, for rows that bind no data.
   */
  public static class EmptyViewHolder extends RecyclerView.ViewHolder
  {
    public EmptyViewHolder(View itemView)
    {
      super(itemView);
    }
  }

  /**
   * A holder for heading rows, filled by setTitle.
   */
  public static class TitleViewHolder extends RecyclerView.ViewHolder
  {
    TextView txtTitle;

    public TitleViewHolder(View itemView)
    {
      super(itemView);
      txtTitle = itemView.findViewById(R.id.txtTitle);
    }
  }
}
