/*
 * Builds share texts from configured templates, opens a share chooser, and opens contact channels
 * for a show. Each typed share method records a content id with ShareReceiver and picks a template
 * from the global config "text" section. It then fills the template's #...# placeholders, picks a
 * share URL with a fallback from the "urls" section, and passes the result to share(subject, text,
 * facebookText). That method lists every app that accepts plain-text sends. It gives Facebook its
 * third argument and all other apps the trimmed text, then starts a chooser from the application
 * context. contact performs one channel action per ContactsItem.Type and reports it.
 */
package ie.dalmetix.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.BrowserActivity;
import ie.dalmetix.receiver.ShareReceiver;

import java.util.ArrayList;
import java.util.List;

public class ShareManager {
    private static final String TAG = ShareManager.class.getSimpleName();
    /**
     * Created lazily by the first getInstance call, which also fills shuffleApp from
     * BaseApplication.
     */
    private static ShareManager instance;
    private static final String WHATSAPP_APP_PACKAGE = "com.whatsapp";

    /**
     * Application-level context. The share paths start every Intent from it, while contact starts
     * its Intents from the passed Activity.
     */
    private BaseApplication shuffleApp;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
            instance.shuffleApp = BaseApplication.getInstance();
        }

        return instance;
    }

    public void share() {
        // Share the app itself
        String defaultShareText = shuffleApp.globalConfigFeed.getValue("text", "shareApp");
        defaultShareText = defaultShareText.replace("#APP#", shuffleApp.getString(R.string.app_name));
        // The store link is built from this app's package name. It is used both inside the text
        // and as the Facebook text.
        String shareUrl = "https://play.google.com/store/apps/details?id=" + shuffleApp.getPackageName();
        defaultShareText = defaultShareText.replace("#URL#", shareUrl);

        // The third argument is what Facebook targets receive in place of the full text.
        share(shuffleApp.getString(R.string.app_name), defaultShareText, shareUrl);
    }

    public void share(SeriesItem item) {
        // Share Podcast Series
        ShareReceiver.setContentId(item.id);
        String defaultShareText = shuffleApp.globalConfigFeed.getValue("text", "sharePodcastSeries");
        defaultShareText = defaultShareText.replace("#SERIES#", item.title);
        defaultShareText = defaultShareText.replace("#APP#", shuffleApp.getString(R.string.app_name));

        // Any share URL that is null or does not start with "http", such as "/series/12", is
        // replaced by the configured urls/shareUrl. The same rule recurs in every branch below.
        String shareUrl = item.shareUrl;
        if (shareUrl == null || !shareUrl.startsWith("http")) {
            shareUrl = shuffleApp.globalConfigFeed.getValue("urls", "shareUrl");
        }

        // #URL# is filled after the fallback, so the text carries the same URL that is passed on.
        defaultShareText = defaultShareText.replace("#URL#", shareUrl);

        // Facebook targets receive only shareUrl here.
        share(shuffleApp.getString(R.string.app_name), defaultShareText, shareUrl);
    }

    public void share(StreamItem item) {
        // Share Music Stream or Live Stream
        StationItem station = shuffleApp.stationsFeed.getStationById(item.stationId);
        // Fetched once for both branches, so in either branch a current track takes precedence
        // over schedule or station-only text.
        NowPlayingItem nowPlayingItem = NowPlayingManager.getInstance().getNowPlayingTrack();

        if (station != null) {
            // Share Live Stream
            ShareReceiver.setContentId(station.id);
            // Get schedule/show for this stationId
            ScheduleItem scheduleItem = shuffleApp.scheduleFeed.getOnNow(station.id);

            String defaultShareText;
            // Template choice runs in order: a current track wins, then the show on air now, then
            // the station alone.
            if (nowPlayingItem != null) {
                defaultShareText = shuffleApp.globalConfigFeed.getValue("text", "shareLiveTrack");

                defaultShareText = defaultShareText.replace("#TRACK#", nowPlayingItem.getLabel());
                defaultShareText = defaultShareText.replace("#STATION#", station.title);
            } else if (scheduleItem != null) {
                defaultShareText = shuffleApp.globalConfigFeed.getValue("text", "shareLiveSchedule");

                // The on-air schedule entry supplies the show id, and that show's title fills
                // #SHOW#.
                ShowItem showItem = shuffleApp.showsFeed.getShow(scheduleItem.showId);
                defaultShareText = defaultShareText.replace("#SHOW#", showItem.title);
                defaultShareText = defaultShareText.replace("#STATION#", station.title);
            } else {
                defaultShareText = shuffleApp.globalConfigFeed.getValue("text", "shareLiveStation");
                defaultShareText = defaultShareText.replace("#STATION#", station.title);
            }

            // The live case also uses the stream's own URL, not a station URL.
            String shareUrl = item.shareUrl;
            if (shareUrl == null || !shareUrl.startsWith("http")) {
                shareUrl = shuffleApp.globalConfigFeed.getValue("urls", "shareUrl");
            }

            defaultShareText = defaultShareText.replace("#URL#", shareUrl);

            // In the live case, Facebook targets receive the station's header logo URL rather than
            // the share URL.
            share(shuffleApp.getString(R.string.app_name), defaultShareText, station.getHeaderLogoUrl());
        } else {
            // Share Music Stream
            ShareReceiver.setContentId(item.id);
            String defaultShareText;
            if (nowPlayingItem != null) {
                defaultShareText = shuffleApp.globalConfigFeed.getValue("text", "shareMusicTrack");

                defaultShareText = defaultShareText.replace("#TRACK#", nowPlayingItem.getLabel());
                defaultShareText = defaultShareText.replace("#STATION#", item.title);
            } else {
                defaultShareText = shuffleApp.globalConfigFeed.getValue("text", "shareMusicStream");
                defaultShareText = defaultShareText.replace("#STATION#", item.title);
            }

            String shareUrl = item.shareUrl;
            if (shareUrl == null || !shareUrl.startsWith("http")) {
                shareUrl = shuffleApp.globalConfigFeed.getValue("urls", "shareUrl");
            }

            defaultShareText = defaultShareText.replace("#URL#", shareUrl);

            // Music stream shares pass shareUrl to Facebook, as the other branches do.
            share(shuffleApp.getString(R.string.app_name), defaultShareText, shareUrl);
        }
    }

    public void share(PodcastItem item) {
        // Recorded before the type check, so both episode and listen-back shares carry the podcast
        // id.
        ShareReceiver.setContentId(item.id);

        // type must be non-null. Any value other than "podcast" is treated as a listen-back item.
        if (item.type.equals("podcast")) {
            SeriesItem series = shuffleApp.seriesFeed.getSeries(item.seriesId);

            String defaultShareText = shuffleApp.globalConfigFeed.getValue("text", "sharePodcastEpisode");
            defaultShareText = defaultShareText.replace("#TITLE#", item.title);
            // getSeries returns null for an unknown seriesId; the series name is left empty then.
            defaultShareText = defaultShareText.replace("#SERIES#", series != null ? series.title : "");
            defaultShareText = defaultShareText.replace("#APP#", shuffleApp.getString(R.string.app_name));

            String shareUrl = item.shareUrl;
            if (shareUrl == null || !shareUrl.startsWith("http")) {
                shareUrl = shuffleApp.globalConfigFeed.getValue("urls", "shareUrl");
            }

            defaultShareText = defaultShareText.replace("#URL#", shareUrl);

            share(shuffleApp.getString(R.string.app_name), defaultShareText, shareUrl);
        } else {
            // Listen-back text draws on the show and the publisher looked up by the item's ids.
            // #DATE# comes from getPublishedAt.
            ShowItem show = shuffleApp.showsFeed.getShow(item.showId);
            PublisherItem publisherItem = shuffleApp.publishersFeed.getPublisher(item.publisherId);

            String defaultShareText = shuffleApp.globalConfigFeed.getValue("text", "shareListenBack");
            defaultShareText = defaultShareText.replace("#SHOW#", show.title);
            defaultShareText = defaultShareText.replace("#DATE#", item.getPublishedAt());
            defaultShareText = defaultShareText.replace("#PUBLISHER#", publisherItem.title);

            // The URL comes from the show, not the episode, and then takes the same fallback.
            String shareUrl = show.shareUrl;
            if (shareUrl == null || !shareUrl.startsWith("http")) {
                shareUrl = shuffleApp.globalConfigFeed.getValue("urls", "shareUrl");
            }

            defaultShareText = defaultShareText.replace("#URL#", shareUrl);

            share(shuffleApp.getString(R.string.app_name), defaultShareText, shareUrl);
        }
    }

    public void share(BaseOnDemandItem item) {
        // Share Podcast or ListenBack item
        share(item.podcastItem);
    }

    /**
     * subject becomes EXTRA_TITLE for non-Facebook targets, and defaultShareText is their message.
     * defaultFacebookShareText is the whole EXTRA_TEXT for packages whose name contains
     * "facebook.katana".
     */
    public void share(String subject, String defaultShareText, String defaultFacebookShareText) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // This template intent only drives queryIntentActivities; each target gets its own
            // explicit intent below.
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, defaultShareText);

            PackageManager pm = shuffleApp.getPackageManager();
            List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            for (int i = 0; i < resInfo.size(); i++) {
                // Repackage each share target in a LabeledIntent with its label
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                Intent sendIntent = new Intent();
                // An explicit component sends each intent straight to that activity, so the
                // chooser does not resolve it again.
                sendIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                sendIntent.setAction(Intent.ACTION_SEND);

                if (packageName.contains("facebook.katana")) {
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, defaultFacebookShareText);

                    intentList.add(new LabeledIntent(sendIntent, packageName, ri.loadLabel(pm), ri.icon));
                } else {
                    sendIntent.setType("text/plain");
                    // Non-Facebook targets get the text with leading and trailing whitespace
                    // removed. The Facebook text is not trimmed.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, defaultShareText.trim());
                    sendIntent.putExtra(Intent.EXTRA_TITLE, subject);

                    intentList.add(new LabeledIntent(sendIntent, packageName, ri.loadLabel(pm), ri.icon));
                }
            }

            Intent sharingIntent = new Intent(shuffleApp, ShareReceiver.class);
            // On API 22 and later, the chooser reports the picked target to ShareReceiver through
            // this broadcast. FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent
            // before this one is made.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(shuffleApp, 0, sharingIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            // convert intentList to array
            // The first entry becomes the chooser target below, so it is left out of the extras.
            List<LabeledIntent> extraList = intentList.subList(Math.min(1, intentList.size()), intentList.size());
            // The array is copied before intentList.remove(0) below, because after that structural
            // change the subList view can no longer be read. With no targets, the min keeps the
            // range at 0 to 0.
            LabeledIntent[] extraIntents = extraList.toArray(new LabeledIntent[extraList.size()]);

            // The createChooser overload with an IntentSender exists from API 22 on. Older devices
            // get a chooser without the callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Removes the first target and uses it as the chooser's main intent; the rest
                // appear through EXTRA_INITIAL_INTENTS. With no targets, remove(0) throws and the
                // catch below ends the share with nothing shown.
                Intent openInChooser = Intent.createChooser(intentList.remove(0), shuffleApp.getString(R.string.share_dialog_title), pendingIntent.getIntentSender());
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                // Needed because the chooser starts from the application context, not from an
                // Activity.
                openInChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shuffleApp.startActivity(openInChooser);
            } else {
                Intent openInChooser = Intent.createChooser(intentList.remove(0), shuffleApp.getString(R.string.share_dialog_title));
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                openInChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shuffleApp.startActivity(openInChooser);
            }
        } catch (Exception e) {

        }
    }

    public void contact(Activity activity, ShowItem showItem, ContactsItem.Type type, String contact) {
        // Counted as an analytics event before the type switch, whether or not the channel opens.
        ReportingManager.getInstance().analyticsContactEvent();
        switch (type) {
            case TEXT:
                // Opens a handler for an sms: URI built from the contact number. reportContact
                // runs only if startActivity succeeds, and a missing handler is ignored silently.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",
                        contact, null));

                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contact});
                try {
                    activity.startActivity(intent);
                    ReportingManager.getInstance().reportContact(showItem.id, "text");
                } catch (ActivityNotFoundException exception) {
                    // No app can handle the sms: URI on this device.
                }
                break;
            case EMAIL:
                // The mail chooser opens with an empty subject and body, addressed to contact.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, "");
                i.putExtra(Intent.EXTRA_TEXT, "");
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{contact});
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(Intent.createChooser(i,
                            "Send Mail"));
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(activity, R.string.error_no_email_client, Toast.LENGTH_SHORT)
                            .show();
                }
                // This call sits outside the try, so an email contact is reported even when no
                // mail client was found.
                ReportingManager.getInstance().reportContact(showItem.id, "email");
                break;
            case TWITTER:
                // Twitter and Facebook contacts open in BrowserActivity, with a title and the
                // contact value as the url. There is no catch around these starts.
                Intent twitterBrowser = new Intent(activity, BrowserActivity.class);
                twitterBrowser.putExtra("title", activity.getString(R.string.contact_twitter_button));
                twitterBrowser.putExtra("url", contact);
                twitterBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(twitterBrowser);
                ReportingManager.getInstance().reportContact(showItem.id, "twitter");
                break;
            case FACEBOOK:
                Intent facebookBrowser = new Intent(activity, BrowserActivity.class);
                facebookBrowser.putExtra("title", activity.getString(R.string.contact_facebook_button));
                facebookBrowser.putExtra("url", contact);
                facebookBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(facebookBrowser);
                ReportingManager.getInstance().reportContact(showItem.id, "facebook");
                break;
            case WHATSAPP:
                try {
                    Intent whatsAppIntent = new Intent();
                    whatsAppIntent.setAction(Intent.ACTION_SEND);
                    whatsAppIntent.putExtra(Intent.EXTRA_TEXT, contact);
                    whatsAppIntent.setType("text/plain");
                    // Restricted to the WhatsApp package. When that app is missing, startActivity
                    // throws and a toast appears instead of a report.
                    whatsAppIntent.setPackage(WHATSAPP_APP_PACKAGE);
                    whatsAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(whatsAppIntent);
                    ReportingManager.getInstance().reportContact(showItem.id, "whatsapp");
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(activity, R.string.error_no_whatsapp_client, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case TELEPHONE:
                Intent phoneIntent = new Intent(Intent.ACTION_VIEW);
                // contact is appended to "tel:" unchanged and opened with ACTION_VIEW, with no
                // catch around the start.
                phoneIntent.setData(Uri.parse("tel:" + contact));
                phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(phoneIntent);
                ReportingManager.getInstance().reportContact(showItem.id, "phone");
                break;
            // Any other type does nothing beyond the analytics event.
            default:
                break;
        }
    }
}
