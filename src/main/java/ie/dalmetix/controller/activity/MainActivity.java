/*
 * Hosts the app's main screen: a bottom tab bar that swaps root fragments, a toolbar whose buttons
 * push or pop fragments above that root, and an expandable station dial that starts live streams.
 * onCreate builds the UI only when the application framework is initialised, then either follows a
 * pending deep link or opens a default tab and restores the last played stream or on-demand item.
 * Deep links can open a series or show and fetch one episode through an observed feed, which then
 * plays it. While resumed, a self-rescheduling task refreshes the queue counter each second, and
 * launch-time checks may show a GDPR consent panel or a rating dialog.
 */
package ie.dalmetix.controller.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvolia.framework.firebaseauth.AFBAuth;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.fragment.AccountFragment;
import ie.dalmetix.controller.fragment.BrowserFragment;
import ie.dalmetix.controller.fragment.DiscoverFragment;
import ie.dalmetix.controller.fragment.DownloadsFragment;
import ie.dalmetix.controller.fragment.MusicFragment;
import ie.dalmetix.controller.fragment.PodcastsFragment;
import ie.dalmetix.controller.fragment.RateDialogFragment;
import ie.dalmetix.controller.fragment.ScheduleFragment;
import ie.dalmetix.controller.fragment.SearchFragment;
import ie.dalmetix.controller.fragment.SeriesFragment;
import ie.dalmetix.controller.fragment.ShowFragment;
import ie.dalmetix.controller.fragment.StationsFragment;
import ie.dalmetix.model.BaseOnDemandItem;
import ie.dalmetix.model.DeepLink;
import ie.dalmetix.model.DeepLinkManager;
import ie.dalmetix.model.PodcastFeed;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.QueueManager;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.SeriesItem;
import ie.dalmetix.model.ShowItem;
import ie.dalmetix.model.ShuffleUser;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.utils.ApiManager;
import ie.dalmetix.utils.BitmapCacheManager;
import ie.dalmetix.view.fab.ButtonEventListener;
import ie.dalmetix.view.fab.DalmetixExpanadbleButton;
import com.renvolia.framework.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Stack;

import static ie.dalmetix.Constants.SETTINGS_APP_LAUNCHES_BEFORE_RATE;

public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Page ids double as ordering: switchPage compares them numerically to pick the slide
     * direction, and NO_PAGE sits below every real page so nothing equals it.
     */
    static final public int NO_PAGE = -1;
    static final public int DISCOVER_PAGE = 0;
    static final public int STATIONS_PAGE = 1;
    static final public int PODCASTS_PAGE = 2;
    static final public int MUSIC_PAGE = 3;
    static final public int SEARCH_PAGE = 4;

    /**
     * Starts at NO_PAGE so the first switchPage always loads a fragment and skips the screen-close
     * analytics event.
     */
    private int currentPage = NO_PAGE;

    /**
     * Each page switched to with addToStack set is pushed here.
     */
    private Stack<Integer> tabBackStack = new Stack<>();

    private List<StationItem> stationItemsLevelOne = null;
    /**
     * Second-tier stations of the first-tier station last tapped in the dial; second-level taps
     * index into this list, so it must match what the dial currently shows.
     */
    private List<StationItem> stationItemsLevelTwo = null;

    private LinearLayout lytNavMenu;
    private TextView txtMenuDiscover, txtMenuStations, txtMenuPodcasts, txtMenuMusic, txtMenuSearch;
    private ImageView imgMenuDiscover, imgMenuStations, imgMenuPodcasts, imgMenuMusic, imgMenuSearch;

    /**
     * Reused for every deep-linked episode; startEpisodeFeed reconfigures it and update
     * unsubscribes after the first notification.
     */
    private PodcastFeed podcastEpisodeFeed = new PodcastFeed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything inside the next block needs the layout, so views such as the toolbar and dial
        // exist only when the framework was initialised; code after the block runs either way.
        super.onCreate(savedInstanceState);

        if (shuffleApp != null && shuffleApp.frameworkInitialised) {
            setContentView(R.layout.activity_main);

            tlbMain = findViewById(R.id.tlbMain);
            initToolbar();
            initNavBar();

            initStationSwitcher();

            DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
            // A non-null deep link decides the first page by itself, so neither the default tab
            // nor last-played restoration runs in that case.
            if (!handleDeepLink(deepLink)) {
                // Default tab depends on the app flavour: stations for brand apps, podcasts for
                // international apps, discover otherwise.
                if (shuffleApp.isBrandApp())
                    switchPage(STATIONS_PAGE, true);
                else if (shuffleApp.isInternationalApp())
                    switchPage(PODCASTS_PAGE, true);
                else
                    switchPage(DISCOVER_PAGE, true);

                // Restoration only prepares playback when nothing is playing: a saved live stream
                // wins, and only without one is the last on-demand item loaded, after switching
                // on-demand mode on first.
                if (!app.isPlaying() && !app.isOnDemandPlaying()) {
                    StreamItem lastPlayedStream = shuffleApp.retrieveLastPlayedStream();
                    if (lastPlayedStream != null)
                        shuffleApp.initStream(lastPlayedStream);
                    else {
                        BaseOnDemandItem lastPlayedOnDemand= shuffleApp.retrieveLastPlayedOnDemand();
                        if (lastPlayedOnDemand != null) {
                            shuffleApp.onDemandMode = true;
                            shuffleApp.initOnDemandFor(lastPlayedOnDemand);
                        }
                    }
                }
            }

            checkGdprConsent();
        }

        // Clear out earlier activities
        Intent intent = new Intent();
        // Local broadcast that other activities listening for this action can use to close
        // themselves, leaving this one as the base screen.
        intent.setAction("ie.dalmetix.ACTION_CLEAR_ACTIVITY_STACK");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (!Utils.isNetworkConnected(shuffleApp))
            onNetworkDisconnected();

        // Favourites are refreshed and settings saved only when a user object is present.
        if ((ShuffleUser) AFBAuth.getInstance().getAFBUser() != null) {
            shuffleApp.updateFavourites();
            shuffleApp.settings.save();
        }

        showRateDialog();

        // Set last so getInstance returns this activity only once onCreate has finished; onDestroy
        // clears it.
        instance = this;
    }

    private void initStationSwitcher() {
        // The dial is still set up when disabled for international apps, so its icons show even
        // though taps are blocked.
        DalmetixExpanadbleButton button = findViewById(R.id.button_expandable);

        if (shuffleApp.isInternationalApp())
            button.setEnabled(false);
        button.setDefaultMainButtonIcon(getDrawable(R.drawable.navigation_button_shuffle_icon));
        stationItemsLevelOne = BaseApplication.getInstance().getFirstTierStations();

        // With no first-tier stations the dial keeps only its default icon and gets no listener.
        if (Utils.isEmpty(stationItemsLevelOne))
            return ;

        // Drawables and backgrounds come in matching arrays: slot 0 is the arrow icon and slot i
        // holds station i-1, so four stations give five entries each.
        Drawable[] drawables = getDrawablesForStations(stationItemsLevelOne, false);
        int[]    resourcesMain = getDialBackgrounds(drawables);
        button.initButtonDatasLevelOne(drawables, resourcesMain);

        button.setButtonEventListener(new ButtonEventListener() {
            @Override
            public void onButtonClicked(int index) {
                // Index 0 is the arrow slot and never selects a station; in the second level,
                // index i maps to stationItemsLevelTwo.get(i - 1), e.g. a tap on slot 2 plays the
                // second listed sub-station's stream.
                if (button.isSecondLevel() && index > 0 && !Utils.isEmpty(stationItemsLevelTwo)) {
                    StationItem station = stationItemsLevelTwo.get(index - 1);
                    StreamItem streamItem = shuffleApp.streamsFeed.getStreamByStationId(station.id);
                    shuffleApp.playStream(streamItem);

                    ReportingManager.getInstance().analyticsDialPlayEvent();
                }

                // This check runs after the second-level one, so a tap that opens level two below
                // is not also read as a second-level choice in the same event; the upper bound
                // keeps index - 1 inside stationItemsLevelOne.
                if (!button.isSecondLevel() && index > 0 && index <= stationItemsLevelOne.size()) {
                    StationItem stationItem = stationItemsLevelOne.get(index -1);
                    if (stationItem != null) {
                        stationItemsLevelTwo = BaseApplication.getInstance().getSecondTierStations(stationItem.id);
                        // The dial expands into a second level only when sub-stations exist and
                        // the app allows showing them; otherwise the tapped first-tier station's
                        // own stream plays directly.
                        if (!Utils.isEmpty(stationItemsLevelTwo) && shuffleApp.showSecondTierStationsInDial()) {
                            Drawable[] drawables = getDrawablesForStations(stationItemsLevelTwo, true);
                            int[] resourcesMain = getDialBackgrounds(drawables);
                            button.initButtonDatasLevelTwo(drawables, resourcesMain);
                        }
                        else {
                            StreamItem streamItem = shuffleApp.streamsFeed.getStreamByStationId(stationItem.id);
                            shuffleApp.playStream(streamItem);
                            ReportingManager.getInstance().analyticsDialPlayEvent();
                        }
                    }
                }
            }

            @Override
            public void onExpand() {
            }

            @Override
            public void onCollapse() {
            }

            @Override
            public void onCollapsed() {
            }
        });

        // Called after the listener is attached; the no-argument overload is called once the
        // level-one data has been passed in above.
        button.initButtonDatasLevelOne();
    }

    /**
     * Returns null for a null or empty array, otherwise one transparent colour per drawable so the
     * dial draws each logo with no backing colour.
     */
    private int[] getDialBackgrounds(Drawable[] drawables)
    {
        if (Utils.isEmpty(drawables)) {
            return null;
        }

        int[] backgrounds = new int[drawables.length];
        for (int i = 0; i < backgrounds.length; i++) {
            backgrounds[i] = getResources().getColor(R.color.transparent);
        }

        return backgrounds;
    }

    private Drawable[] getDrawablesForStations(List<StationItem> stations, boolean isSecondLevel) {
        // Keyed by station id in list order, so logo order follows the station list; a repeated id
        // keeps its first position and takes the later logo.
        Map<Integer, Drawable> streamDrawables = new LinkedHashMap<>();

        if (!Utils.isEmpty(stations)) {
            for (StationItem station : stations) {
                if (station != null) {
                    String dialLogoUrl = station.getDialLogoUrl();
                    // Logos come only from the in-memory bitmap cache, using each station's dial
                    // logo URL as the key.
                    Bitmap bmp = BitmapCacheManager.getInstance().getBitmapFromMemCache(dialLogoUrl);

                    Drawable dialLogo = new BitmapDrawable(getResources(), bmp);
                    streamDrawables.put(station.id, dialLogo);
                }
            }
        }

        List<Drawable> buttonDrawables = new ArrayList<>();
        // The arrow icon differs per level and is always placed first, which is why station slots
        // start at index 1.
        buttonDrawables.add(getDrawable(isSecondLevel ? R.drawable.navigation_button_shuffle_arrow2 : R.drawable.navigation_button_shuffle_arrow1));
        buttonDrawables.addAll(streamDrawables.values());

        return buttonDrawables.toArray(new Drawable[buttonDrawables.size()]);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");

        // Closes the current screen-view analytics record and stops the queue counter task before
        // the activity leaves the foreground.
        ReportingManager.getInstance().analyticsScreenViewEvent();
        stopQueueTimer();

        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        ReportingManager.getInstance().analyticsScreenViewOpen(getAnalyticsScreen());
        // The user counts as registered when logged in, whether verified or not.
        ReportingManager.getInstance().analyticsUserProperty("Registered", AFBAuth.getInstance().isLoggedInAndVerified() || AFBAuth.getInstance().isLoggedInButNotVerified() ? "YES" : "NO");

        // Restarts the one-second counter refresh stopped in onPause.
        startQueueTimer();

        super.onResume();
    }

    @Override
    public void onDestroy() {
        instance = null;

        // Unsubscribes in case a deep-linked episode feed never reported back, so the feed cannot
        // call into a destroyed activity.
        podcastEpisodeFeed.deleteObserver(this);

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Returns null before onCreate completes and after onDestroy.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    private static MainActivity instance;

    // Init /////////////////////////////////////////////////////////////////////////////////////////

    private void initToolbar() {
        // Empty title so only the layout's own toolbar views show.
        tlbMain.setTitle("");
        setSupportActionBar(tlbMain);

        // The nav and account buttons share one listener that either opens the account fragment or
        // pops back.
        findViewById(R.id.btnNav).setOnClickListener(onNavButtonListener);
        findViewById(R.id.btnAccount).setOnClickListener(onNavButtonListener);

        findViewById(R.id.btnDownloads).setOnClickListener(onDownloadsButtonListener);
        findViewById(R.id.btnSearch).setOnClickListener(onSearchButtonListener);
        findViewById(R.id.btnQueue).setOnClickListener(onQueueButtonListener);
    }

    @Override
    protected boolean handleBackPress()
    {
        // Without the application object, nothing is handled here.
        if (app == null)
            return false;

        // The first back-stack entry is the root tab fragment, so back pops only entries above it
        // and leaves the tab itself to the base class.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
            return true;
        }

        return super.handleBackPress();
    }

    public void toggleSearchButton(boolean isSearching)
    {
        // While searching, downloads, queue and their counters hide and only the search button
        // shows; clearing restores them, with each counter shown only when it has something to
        // count.
        if (isSearching) {
            findViewById(R.id.btnDownloads).setVisibility(View.GONE);
            findViewById(R.id.txtDownloadCounter).setVisibility(View.GONE);
            findViewById(R.id.btnQueue).setVisibility(View.GONE);
            findViewById(R.id.txtQueueCounter).setVisibility(View.GONE);
            findViewById(R.id.btnSearch).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.btnDownloads).setVisibility(View.VISIBLE);
            if (shuffleApp.infoManager.hasDownloadedItems())
                findViewById(R.id.txtDownloadCounter).setVisibility(View.VISIBLE);
            findViewById(R.id.btnQueue).setVisibility(View.VISIBLE);
            findViewById(R.id.txtQueueCounter).setVisibility(QueueManager.getInstance().isEmpty() ? View.GONE : View.VISIBLE);
            findViewById(R.id.btnSearch).setVisibility(View.GONE);
        }
    }

    // Handlers //////////////////////////////////////////////////////////////////////////////////////////
    public View.OnClickListener onNavButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Two entries means popping returns to the root tab, so the nav icon resets to the
            // account icon and the normal buttons return; three entries while a schedule fragment
            // exists means the pop lands back on it, so its search button is restored.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
                    setToolbarNavIcon(R.drawable.account_icon);
                    toggleSearchButton(false);
                }
                else if (getSupportFragmentManager().getBackStackEntryCount() == 3)
                    if (ScheduleFragment.getInstance() != null)
                        toggleSearchButton(true);

                getSupportFragmentManager().popBackStackImmediate();
            }
            else
                addFragmentOnTopWithFade(AccountFragment.newInstance());
        }
    };

    public View.OnClickListener onDownloadsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Downloads respond only when the account check on shuffleApp passes.
            if (shuffleApp.checkValidDigicelAccount()) {
                // Acts as a toggle: opens downloads when none is showing, otherwise pops one
                // entry, resetting the nav icon when that pop lands on the root.
                if (DownloadsFragment.getInstance() == null)
                    addFragmentOnTopWithFade(DownloadsFragment.newInstance());
                else {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                        if (getSupportFragmentManager().getBackStackEntryCount() == 2)
                            setToolbarNavIcon(R.drawable.account_icon);

                        getSupportFragmentManager().popBackStackImmediate();
                    }
                }
            }
        }
    };

    public View.OnClickListener onQueueButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Queue and now-playing open as separate activities through the base class transition
            // rather than as fragments.
            Intent intent = new Intent(thisActivity, QueueActivity.class);
            startTransitionActivity(intent);
        }
    };

    public View.OnClickListener onSearchButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Search only does something while a schedule fragment instance exists.
            if (ScheduleFragment.getInstance() != null)
                ScheduleFragment.getInstance().search();
        }
    };

    public void onDiscoverButtonListener(View view) {
        switchPage(DISCOVER_PAGE, true);
    }

    public void onStationsButtonListener(View view) {
        switchPage(STATIONS_PAGE, true);
    }

    public void onPodcastsButtonListener(View view) {
        switchPage(PODCASTS_PAGE, true);
    }

    public void onMusicButtonListener(View view) {
        switchPage(MUSIC_PAGE, true);
    }

    public void onSearchButtonListener(View view) {
        switchPage(SEARCH_PAGE, true);
    }

    public void onGdprContinueButtonListener(View view) {
        // The stored key is what checkGdprConsent tests, so the panel does not appear on later
        // launches.
        shuffleApp.settings.set("GdprShown", true);
        shuffleApp.settings.save();

        hideTopView(findViewById(R.id.lytGdprConsent));
    }

    public void onGdprViewPrivacyButtonListener(View view) {
        Intent PRIVACY = new Intent(this, BrowserActivity.class);
        // The privacy page URL comes from the "urls" section of the global config feed.
        PRIVACY.putExtra("url", shuffleApp.globalConfigFeed.getValue("urls", "privacyUrl"));
        startActivity(PRIVACY);
    }

    public void onPlayBarButtonListener(View view) {
        Intent intent = new Intent(thisActivity, NowPlayingActivity.class);
        startTransitionActivity(intent);
    }

    // Nav Bar //////////////////////////////////////////////////////////////////////////////////////

    private void initNavBar() {
        lytNavMenu = findViewById(R.id.lytNavMenu);
        txtMenuDiscover = lytNavMenu.findViewById(R.id.txtMenuDiscover);
        txtMenuStations = lytNavMenu.findViewById(R.id.txtMenuStations);
        txtMenuPodcasts = lytNavMenu.findViewById(R.id.txtMenuPodcasts);
        txtMenuMusic = lytNavMenu.findViewById(R.id.txtMenuMusic);
        txtMenuSearch = lytNavMenu.findViewById(R.id.txtMenuSearch);

        imgMenuDiscover = lytNavMenu.findViewById(R.id.imgMenuDiscover);
        imgMenuStations = lytNavMenu.findViewById(R.id.imgMenuStations);
        imgMenuPodcasts = lytNavMenu.findViewById(R.id.imgMenuPodcasts);
        imgMenuMusic = lytNavMenu.findViewById(R.id.imgMenuMusic);
        imgMenuSearch = lytNavMenu.findViewById(R.id.imgMenuSearch);

        // International apps swap the music tab for a search tab; the other layouts keep music and
        // hide search.
        if (shuffleApp.isInternationalApp()) {
            lytNavMenu.findViewById(R.id.lytMenuSearch).setVisibility(View.VISIBLE);
            lytNavMenu.findViewById(R.id.lytMenuMusic).setVisibility(View.GONE);
        }
        else {
            lytNavMenu.findViewById(R.id.lytMenuSearch).setVisibility(View.GONE);
            lytNavMenu.findViewById(R.id.lytMenuMusic).setVisibility(View.VISIBLE);
        }

        // Disable the station switcher in the case of accessibility function
        if (shuffleApp.isAccessibilityEnabled()) {
            // With accessibility enabled the dial is disabled, adding to the international-app
            // case in initStationSwitcher.
            findViewById(R.id.button_expandable).setEnabled(false);
        }
    }

    /**
     * Pops every fragment above the root first, so any detail screen is dropped even when the
     * requested page is already current, and fragments added right after this call sit on the new
     * root.
     */
    public void switchPage(int page, boolean addToStack) {

        // Closes the previous screen's analytics record; skipped on the first call when no page
        // was shown yet.
        if (currentPage != NO_PAGE)
            ReportingManager.getInstance().analyticsScreenViewEvent();

        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            while (getSupportFragmentManager().getBackStackEntryCount() > 1)
                getSupportFragmentManager().popBackStackImmediate();

        if (currentPage != page) {
            // Direction from numeric ids: moving from PODCASTS_PAGE (2) to DISCOVER_PAGE (0) gives
            // 2 > 0, true; the first call from NO_PAGE (-1) always gives false.
            boolean goingRight = currentPage > page;
            currentPage = page;

            if (addToStack)
                tabBackStack.add(page);

            // Any id other than the four listed falls through to the music fragment.
            if (page == DISCOVER_PAGE)
                setFragmentRoot(DiscoverFragment.newInstance(), page, goingRight);
            else if (page == STATIONS_PAGE)
                setFragmentRoot(StationsFragment.newInstance(), page, goingRight);
            else if (page == PODCASTS_PAGE)
                setFragmentRoot(PodcastsFragment.newInstance(), page, goingRight);
            else if (page == SEARCH_PAGE)
                setFragmentRoot(SearchFragment.newInstance(), page, goingRight);
            else //(page == MUSIC_PAGE)
                setFragmentRoot(MusicFragment.newInstance(), page, goingRight);

            tintNavBar();

            // Opens a new analytics record named after the page now current.
            ReportingManager.getInstance().analyticsScreenViewOpen(getAnalyticsScreen());
        }
    }

    public void tintNavBar() {
        // Exactly one tab is highlighted in coral and all others reset to white with their normal
        // icons.
        if (currentPage == DISCOVER_PAGE) {
            imgMenuDiscover.setImageResource(R.drawable.nav_icon_discover_selected);
            txtMenuDiscover.setTextColor(getResources().getColor(R.color.shuffle_coral));

            imgMenuStations.setImageResource(R.drawable.nav_icon_stations);
            txtMenuStations.setTextColor(getResources().getColor(R.color.shuffle_white));
            imgMenuPodcasts.setImageResource(R.drawable.nav_icon_podcast);
            txtMenuPodcasts.setTextColor(getResources().getColor(R.color.shuffle_white));
            imgMenuMusic.setImageResource(R.drawable.nav_icon_music);
            txtMenuMusic.setTextColor(getResources().getColor(R.color.shuffle_white));
            imgMenuSearch.setImageResource(R.drawable.nav_icon_search);
            txtMenuSearch.setTextColor(getResources().getColor(R.color.shuffle_white));
        } else if (currentPage == STATIONS_PAGE) {
            imgMenuStations.setImageResource(R.drawable.nav_icon_stations_selected);
            txtMenuStations.setTextColor(getResources().getColor(R.color.shuffle_coral));

            imgMenuDiscover.setImageResource(R.drawable.nav_icon_discover);
            txtMenuDiscover.setTextColor(getResources().getColor(R.color.shuffle_white));
            imgMenuPodcasts.setImageResource(R.drawable.nav_icon_podcast);
            txtMenuPodcasts.setTextColor(getResources().getColor(R.color.shuffle_white));
            imgMenuMusic.setImageResource(R.drawable.nav_icon_music);
            txtMenuMusic.setTextColor(getResources().getColor(R.color.shuffle_white));
            imgMenuSearch.setImageResource(R.drawable.nav_icon_search);
            txtMenuSearch.setTextColor(getResources().getColor(R.color.shuffle_white));
        } else if (currentPage == PODCASTS_PAGE) {
            imgMenuPodcasts.setImageResource(R.drawable.nav_icon_podcast_selected);
            txtMenuPodcasts.setTextColor(getResources().getColor(R.color.shuffle_coral));

            imgMenuDiscover.setImageResource(R.drawable.nav_icon_discover);
            txtMenuDiscover.setTextColor(getResources().getColor(R.color.shuffle_white));
            imgMenuStations.setImageResource(R.drawable.nav_icon_stations);
            txtMenuStations.setTextColor(getResources().getColor(R.color.shuffle_white));
            imgMenuMusic.setImageResource(R.drawable.nav_icon_music);
            txtMenuMusic.setTextColor(getResources().getColor(R.color.shuffle_white));
            imgMenuSearch.setImageResource(R.drawable.nav_icon_search);
            txtMenuSearch.setTextColor(getResources().getColor(R.color.shuffle_white));
        } else {    // Music or search page
            imgMenuMusic.setImageResource(R.drawable.nav_icon_music_selected);
            imgMenuSearch.setImageResource(R.drawable.nav_icon_search_selected);
            txtMenuMusic.setTextColor(getResources().getColor(R.color.shuffle_coral));
            txtMenuSearch.setTextColor(getResources().getColor(R.color.shuffle_coral));

            imgMenuStations.setImageResource(R.drawable.nav_icon_stations);
            txtMenuStations.setTextColor(getResources().getColor(R.color.shuffle_white));
            imgMenuPodcasts.setImageResource(R.drawable.nav_icon_podcast);
            txtMenuPodcasts.setTextColor(getResources().getColor(R.color.shuffle_white));
            imgMenuDiscover.setImageResource(R.drawable.nav_icon_discover);
            txtMenuDiscover.setTextColor(getResources().getColor(R.color.shuffle_white));
        }
    }

    /**
     * Clears every highlight; the search tab here uses search_icon, a different resource from the
     * nav_icon_search that tintNavBar sets.
     */
    public void untintNavBar() {
        imgMenuDiscover.setImageResource(R.drawable.nav_icon_discover);
        txtMenuDiscover.setTextColor(getResources().getColor(R.color.shuffle_white));

        imgMenuStations.setImageResource(R.drawable.nav_icon_stations);
        txtMenuStations.setTextColor(getResources().getColor(R.color.shuffle_white));

        imgMenuPodcasts.setImageResource(R.drawable.nav_icon_podcast);
        txtMenuPodcasts.setTextColor(getResources().getColor(R.color.shuffle_white));

        imgMenuMusic.setImageResource(R.drawable.nav_icon_music);
        txtMenuMusic.setTextColor(getResources().getColor(R.color.shuffle_white));

        imgMenuSearch.setImageResource(R.drawable.search_icon);
        txtMenuSearch.setTextColor(getResources().getColor(R.color.shuffle_white));
    }

    /*
      * GDPR
       */

    public void checkGdprConsent() {
        final View lytGdprConsent = findViewById(R.id.lytGdprConsent);

        // The key's presence, not its value, decides; when absent, the panel slides in after a
        // one-second delay through showTopView.
        if (!shuffleApp.settings.contains("GdprShown")) {
            lytGdprConsent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTopView(lytGdprConsent);
                }
            }, 1000);
        } else
            lytGdprConsent.setVisibility(View.GONE);
    }


    public boolean handleDeepLink(DeepLink deepLink) {
        if (deepLink != null) {
            Log.d(TAG, "handleDeepLink: " + deepLink.url);
            // When the link is not internal, most branches switch to a root tab first, so the
            // content opened next sits on a fresh root.
            boolean canThrough = deepLink.isInternal();

            // External URLs always open over the discover tab in an in-app browser fragment,
            // ignoring the link action.
            if (deepLink.isExternalUrl()) {
                switchPage(DISCOVER_PAGE, true);
                BrowserFragment browserFragment = BrowserFragment.newInstance(deepLink.getExternalUrl());
                addFragmentOnTopWithFade(browserFragment);
            } else {
                switch (deepLink.action) {
                    case DISCOVER: {
                        switchPage(DISCOVER_PAGE, true);
                        break;
                    }

                    case STATIONS: {
                        if (deepLink.segment1 == null) {
                            switchPage(STATIONS_PAGE, true);
                        } else {
                            if (!canThrough) switchPage(DISCOVER_PAGE, true);

                            // A non-numeric segment throws here and is swallowed, so the page may
                            // already have switched but nothing plays.
                            try {
                                int id = Integer.parseInt(deepLink.segment1);
                                // The segment is treated as a station id.
                                StreamItem stream = shuffleApp.streamsFeed.getStreamByStationId(id);
                                shuffleApp.playStream(stream);
                            } catch (Exception ex) {
                            }
                        }

                        break;
                    }

                    case PODCAST: {
                        Log.d(TAG, "PODCAST");
                        try {
                            if (deepLink.segment1 == null) {
                                switchPage(PODCASTS_PAGE, true);
                            } else {
                                if (!canThrough) switchPage(PODCASTS_PAGE, true);

                                // Parse or lookup failures skip the rest of this branch and are
                                // only logged.
                                int id = Integer.parseInt(deepLink.segment1);
                                Log.d(TAG, "seriesId: " + id);

                                SeriesItem series = shuffleApp.seriesFeed.getSeries(id);
                                if (series != null) {
                                    SeriesFragment seriesFragment = SeriesFragment.newInstance(series);
                                    addFragmentOnTopWithFade(seriesFragment);

                                    // An optional second segment is an episode id; the episode is
                                    // fetched asynchronously and plays from update once the feed
                                    // reports back.
                                    if (deepLink.segment2 != null) {
                                        int epId = Integer.parseInt(deepLink.segment2);
                                        startEpisodeFeed(epId);
                                    }
                                } else {
                                    Log.d(TAG, "Cannot find series [" + id + "]");
                                }
                            }
                        } catch (Exception ex) {
                            Log.d(TAG, Objects.requireNonNull(ex.getLocalizedMessage()));
                        }

                        break;
                    }

                    case MUSIC: {
                        if (deepLink.segment1 == null) {
                            switchPage(MUSIC_PAGE, true);
                        } else {
                            if (!canThrough) switchPage(MUSIC_PAGE, true);

                            try {
                                int id = Integer.parseInt(deepLink.segment1);
                                // Unlike STATIONS, this segment is looked up as a stream id, not a
                                // station id.
                                StreamItem stream = shuffleApp.streamsFeed.getStream(id);
                                shuffleApp.playStream(stream);
                            } catch (Exception ex) {
                            }
                        }

                        break;
                    }

                    case APP_LISTING: {
                        if (!canThrough) switchPage(DISCOVER_PAGE, true);

                        // Builds the store listing URL from this app's package name and shows it
                        // in the in-app browser.
                        String appListing = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        BrowserFragment browserFragment = BrowserFragment.newInstance(appListing);
                        addFragmentOnTopWithFade(browserFragment);
                        break;
                    }

                    // Only switches to the discover tab when the link is not internal; no further
                    // content is opened.
                    case PICK: {
                        if (!canThrough) switchPage(DISCOVER_PAGE, true);
                        break;
                    }

                    case SHOW: {
                        try {
                            if (deepLink.segment1 == null) {
                                switchPage(DISCOVER_PAGE, true);
                            } else {
                                if (!canThrough) switchPage(DISCOVER_PAGE, true);

                                int id = Integer.parseInt(deepLink.segment1);

                                ShowItem show = shuffleApp.showsFeed.getShow(id);
                                if (show != null) {
                                    // The second argument to ShowFragment.newInstance is true for
                                    // deep-linked shows.
                                    ShowFragment showFragment = ShowFragment.newInstance(show, true);
                                    addFragmentOnTopWithFade(showFragment);

                                    if (deepLink.segment2 != null) {
                                        int epId = Integer.parseInt(deepLink.segment2);
                                        startEpisodeFeed(epId);
                                    }
                                } else {
                                    Log.e(TAG, "Cannot find show [" + id + "]");
                                }
                            }
                        } catch (Exception ex) {
                        }

                        break;
                    }

                    case WEB: {
                        if (!canThrough) switchPage(DISCOVER_PAGE, true);
                        BrowserFragment browserFragment = BrowserFragment.newInstance(deepLink.getUrl());
                        addFragmentOnTopWithFade(browserFragment);
                        break;
                    }
                }
            }

            // Runs for every non-null link, whichever branch ran, and the link is cleared so it is
            // not handled again.
            app.settings.set("coming_from_branch", false);
            app.settings.save();

            DeepLinkManager.getInstance().clearLink();

            // True for any non-null link, even one whose lookup failed, so onCreate then skips
            // default-tab selection and last-played restoration.
            return true;
        } else
            Log.d(TAG, "handleDeepLink: null");

        return false;
    }

    private void startEpisodeFeed(int episodeId) {
        // Stops any earlier episode fetch before reconfiguring, so only the newest requested
        // episode is loaded.
        podcastEpisodeFeed.stopFeed();
        // An update interval of -1 and a maximum of 0 load errors are set before the URL and start
        // call.
        podcastEpisodeFeed.setUpdateInterval(-1);
        podcastEpisodeFeed.setMaxLoadErrors(0);
        podcastEpisodeFeed.setUrl(ApiManager.getPodcastEpisodeUrl(episodeId));
        // Observing is added on each call and removed in update after the first notification, so
        // each started fetch leads to at most one playback.
        podcastEpisodeFeed.addObserver(this);
        podcastEpisodeFeed.startFeed();
    }

    private void playDeepLinkEpisode(PodcastItem podcastItem) {
        if (podcastItem != null) {
            // Plays a one-item on-demand list starting at index 0.
            shuffleApp.playOnDemand(new ArrayList<>(Arrays.asList(podcastItem)), 0);
        } else {
            Log.e(TAG, "podcastItem: null");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The base class handles its own observables first; only this activity's episode feed is
        // handled below.
        super.update(observable, data);

        if (observable == podcastEpisodeFeed) {
            // Unsubscribes before playing so a later notification from the same feed cannot start
            // the episode again.
            podcastEpisodeFeed.deleteObserver(this);
            playDeepLinkEpisode(podcastEpisodeFeed.getPodcast());
        }
    }

    private String getAnalyticsScreen() {
        // Search and NO_PAGE have no case and report as "Discover_Page".
        String screen = "Discover_Page";

        switch (currentPage) {
            case DISCOVER_PAGE:
                screen = "Discover_Page";
                break;
            case STATIONS_PAGE:
                screen = "Stations_Page";
                break;
            case PODCASTS_PAGE:
                screen = "Podcasts_Page";
                break;
            case MUSIC_PAGE:
                screen = "Music_Page";
                break;
        }

        return screen;
    }

    // Refreshes the queue counter every second while the activity is resumed
    private Runnable onQueueTimerTask = new Runnable() {
        // Posted on the application handler, then wrapped in runOnUiThread so the counter view is
        // always touched on the UI thread.
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView txtQueueCounter = findViewById(R.id.txtQueueCounter);
                    txtQueueCounter.setText(String.valueOf(QueueManager.getInstance().size()));

                    // Reschedules itself each tick, so the refresh keeps running once per second
                    // until stopQueueTimer removes it.
                    startQueueTimer();
                }
            });
        }
    };

    private void startQueueTimer() {
        // Removing first ensures only one pending tick exists, even when onResume runs again
        // before onPause.
        shuffleApp.handler.removeCallbacks(onQueueTimerTask);
        shuffleApp.handler.postDelayed(onQueueTimerTask, 1000);
    }

    private void stopQueueTimer() {
        shuffleApp.handler.removeCallbacks(onQueueTimerTask);
    }

    private void showRateDialog() {
        Log.d(TAG, "showRateDialog()");

        // The launch count is read here but updated outside the code shown.
        int appLaunches = app.settings.getInt("app_launches");
        Log.d(TAG, "appLaunches: " + appLaunches);
        Log.d(TAG, "SETTINGS_APP_LAUNCHES_BEFORE_RATE: " + SETTINGS_APP_LAUNCHES_BEFORE_RATE);
        // The first prompt appears once the launch count reaches the threshold; "rate_displayed"
        // is stored before showing so it never repeats.
        if (appLaunches >= SETTINGS_APP_LAUNCHES_BEFORE_RATE && !app.settings.contains("rate_displayed")) {
            shuffleApp.settings.set("rate_displayed", true);
            shuffleApp.settings.save();

            RateDialogFragment fragment = RateDialogFragment.newInstance();
            fragment.show(getSupportFragmentManager(), "RateDialog");
        } else if (app.settings.contains("rate_later_enabled")) {
            // "rate_later" is an epoch time in milliseconds; the logs show it in minutes, e.g.
            // 120000 ms logs as 2.
            long rateTime = app.settings.getLong("rate_later");

            long nowTime = System.currentTimeMillis();

            Log.d(TAG, "rateTime: " + rateTime / (60 * 1000));
            Log.d(TAG, "nowTime: " + nowTime / (60 * 1000));

            // Once the stored time has passed, both keys are deleted before the dialog shows, so a
            // deferred prompt appears only once per deferral.
            if (rateTime < System.currentTimeMillis()) {
                shuffleApp.settings.delete("rate_later_enabled");
                shuffleApp.settings.delete("rate_later");
                shuffleApp.settings.save();

                RateDialogFragment fragment = RateDialogFragment.newInstance();
                fragment.show(getSupportFragmentManager(), "RateDialog");
            }
        }
    }

    private void showUpgradeAlert() {
        // Display alert message
        new AlertDialog.Builder(this)
                .setMessage(R.string.digicel_upgrade_message)
                .setTitle(getString(R.string.digicel_upgrade_title))
                .setNegativeButton(R.string.digicel_quit_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Quit finishes the activity and removes its task from recents.
                        finishAndRemoveTask();
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // on click calls playstore

                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            // Tries the market: URI first and falls back to the web store page
                            // when no installed app handles that scheme.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                        // Handles exit through the base class before finishing this activity.
                        handlePotentialAppExit();

                        finish();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }
}
