/*
 * Shows the listening queue as a reorderable list and keeps it in step with playback. onCreate
 * builds the list from QueueManager, wires the adapter's click listeners back to this activity,
 * and attaches drag reordering. Audio events and button clicks change the queue through
 * QueueManager and then redraw the adapter. The dragging flag is shared between the drag callbacks
 * and audioEventReceived so that playback updates do not redraw the list mid-drag. Edit mode shows
 * a bottom bar for selecting and deleting items, and every way out of edit mode clears the
 * selection.
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication;

import ie.dalmetix.R;
import ie.dalmetix.controller.adapter.OnDragListener;
import ie.dalmetix.controller.adapter.QueueAdapter;
import ie.dalmetix.controller.adapter.SimpleItemTouchHelperCallback;
import ie.dalmetix.model.PodcastItem;
import ie.dalmetix.model.QueueManager;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.view.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class is used to set the Queue activity.
 */
public class QueueActivity extends BaseActivity implements OnDragListener {

    private final static String TAG = "QueueActivity";

    // UI References
    private QueueAdapter adapter;
    private RecyclerView recItems;
    private RelativeLayout lytEditButtons;

    /**
     * True from onStartDrag until onFinishDrag has saved the new order; audioEventReceived checks
     * it and skips redraws in between.
     */
    private boolean dragging = false;

    /**
     * Kept as a field so it stays attached to recItems for the activity's lifetime.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * This method is called when the Activity is launched.
     *
     * @param savedInstanceState Store data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stop activity is app is still booting
        if ((shuffleApp == null) || !shuffleApp.frameworkInitialised) {
            // Nothing below runs on this path, so the layout is never set and adapter and recItems
            // stay null; audioEventReceived checks for that.
            return;
        }

        // Set the content view
        setContentView(R.layout.activity_queue);

        // Enable transitions
        Transition transition = new Slide();
        // Slide transition lasting 375 ms, used both entering and leaving this screen; the status
        // bar background is excluded so it does not slide with the content.
        transition.setDuration(SLIDE_TRANSITION_DURATION);
        transition.excludeTarget(android.R.id.statusBarBackground, true);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setEnterTransition(transition);
        window.setExitTransition(transition);

        // Find the toolbar
        tlbMain = findViewById(R.id.tlbMain);
        initToolbar();

        // Init list items
        QueueManager.getInstance().updateItems();
        // The queue is refreshed just before the adapter takes its item list, so the first draw
        // shows current data.
        adapter = new QueueAdapter(QueueManager.getInstance().getItems());
        adapter.setOnEditCancelClickListener(onEditCancelButtonListener);
        adapter.setOnPodcastSelectClickListener(onPodcastSelectButtonListener);
        adapter.setOnPodcastClickListener(onPodcastButtonListener);
        adapter.setOnPodcastPlayPauseClickListener(onPodcastPlayPauseButtonListener);
        adapter.setOnPodcastMoreClickListener(onPodcastMoreButtonListener);
        // The adapter reports drag start and end back through onStartDrag and onFinishDrag.
        adapter.setDragListener(this);
        recItems = findViewById(R.id.recItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recItems.setLayoutManager(layoutManager);
        recItems.setHasFixedSize(false);
        recItems.setAdapter(adapter);

        // The callback is given the adapter so the touch helper's moves reach it while the user
        // drags a row.
        ItemTouchHelper.Callback itemTouchCallback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recItems);

        // Find the edit mode buttons
        lytEditButtons = findViewById(R.id.lytEditButtons);
        // Set the edit mode buttons hidden on start
        lytEditButtons.post(new Runnable() {
            // Posted to the view's queue so the hide runs after the current setup pass, once the
            // layout is attached, rather than in the middle of onCreate.
            @Override
            public void run() {
                hideBottomView(lytEditButtons);
            }
        });

        // Init edit mode buttons
        findViewById(R.id.btnSelectAll).setOnClickListener(onSelectAllButtonListener);
        // Both buttons live in lytEditButtons and are only reachable while edit mode has shown
        // that bar.
        findViewById(R.id.btnDelete).setOnClickListener(onDeleteButtonListener);
    }

    /**
     * This method is called when the Activity has stopped.
     */
    @Override
    public void onPause() {
        // Listener removal here pairs with the add in onResume, so audio events only redraw the
        // list while the screen is in the foreground.
        Log.d(TAG, "onPause()");

        // Stop listening for audio events
        shuffleApp.removeAudioEventListener(this);

        // Report that the screen is being closed
        ReportingManager.getInstance().analyticsScreenViewEvent();

        super.onPause();
    }

    /**
     * This method is called when the Activity is running in the foreground. It loads data into the UI
     */
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");

        // Listen for audio events
        shuffleApp.addAudioEventListener(this);

        // Report that the screen is being shown
        ReportingManager.getInstance().analyticsScreenViewOpen("Player_Queue_Page");

        super.onResume();
    }

    /**
     * This method is called when the Activity is being stopped at the end of its lifecycle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (baseTransitionPairsArr != null) {
            for (Pair<View, String> pair : baseTransitionPairsArr) {
            }
        }
        removeActivityFromTransitionManager(this);
        // Selections made in edit mode are cleared when the screen goes away, so they do not carry
        // over to the next time the queue opens.
        QueueManager.getInstance().unselectAllNextUp();
    }

    /**
     * This method is called after the Activity's onStart() has completed.
     *
     * @param savedInstanceState Store data.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * This method is called when the Activity's orientation is changed.
     *
     * @param newConfig The new configuartion of the UI.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This method is called when the Activity is being recreated with existing Fragments.
     *
     * @param intent The Intent that was used to re-launch the Activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    //region Toolbar

    /**
     * This method sets the Toolbar Views.
     */
    private void initToolbar() {
        // The title is blanked because the toolbar layout supplies its own close and player
        // buttons.
        tlbMain.setTitle("");

        // Set toolbar swipe gesture
        tlbMain.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeDown() {
                // A downward swipe on the toolbar closes the screen the same way as the close
                // button.
                close();
            }

            @Override
            public void onPressDown(MotionEvent e) {

            }
        });

        setSupportActionBar(tlbMain);
        ActionBar ab = getSupportActionBar();
        // Home and up are both turned off, so the toolbar shows no navigation arrow.
        ab.setHomeButtonEnabled(false);
        ab.setDisplayHomeAsUpEnabled(false);

        tlbMain.findViewById(R.id.btnClose).setOnClickListener(onCloseButtonListener);
        tlbMain.findViewById(R.id.btnPlayer).setOnClickListener(onPlayerButtonListener);
    }

    //endregion

    //region Options Menu

    /**
     * This method modifies the Options menu.
     *
     * @param menu The options Menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * This method sets the Options Menu connected to the Toolbar.
     *
     * @param menu The options Menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first and inflating the empty menu means no toolbar actions appear on this
        // screen; returning true still lets the menu be shown.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    //endregion

    //region Key Events
    /**
     * This method handles device back press navigation.
     *
     * @param keyCode The device button that was pressed.
     * @param event   The Action being performed to the button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and routed through close(), so leaving by back uses the same path
            // as the close button; every other key goes to the superclass.
            case KeyEvent.KEYCODE_BACK:
                // Perform the back button action
                close();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //endregion

    /**
     * No navigation icon is used on this screen.
     *
     * @param drawable The ID of the Drawable to be used.
     */
    @Override
    public void setToolbarNavIcon(int drawable) {

    }

    /**
     * This method reloads the Queue items and refreshes the UI.
     */
    private void updateQueue() {
        // Reloads the queue in QueueManager and then redraws the whole list.
        QueueManager.getInstance().updateItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * This method receives events sent to the Activity.
     *
     * @param audioEvent The Event that was received.
     */
    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        // Only on-demand playback events matter here; adapter is null when onCreate returned
        // early.
        if ((audioEvent.type != AudioEvent.AudioType.ON_DEMAND) || (adapter == null)) {
            return;
        }

        // A redraw during a drag would undo the row being moved before onFinishDrag saves it, so
        // events are dropped while dragging.
        if (recItems == null) {
            return;
        }

        // Update the UI on the main thread
        recItems.post(new Runnable() {
            @Override
            public void run() {
                if (dragging) {
                    return;
                }
                // Reload items when moving on to the next item
                if (audioEvent.state == StreamingApplication.PlayerState.NEXT) {
                    // Only NEXT reloads the queue from QueueManager; other states just redraw with
                    // the existing items, for example to update play and pause icons.
                    QueueManager.getInstance().updateItems();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * This method is called when the queue drag starts.
     *
     * @param viewHolder The current item being dragged.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        dragging = true;
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * This method is called when the queue drag finishes.
     *
     * @param viewHolder The item that was re-ordered.
     */
    @Override
    public void onFinishDrag(RecyclerView.ViewHolder viewHolder) {
        // The order is saved before dragging is cleared, so an audio event cannot redraw from the
        // old order in between.
        reOrderQueue();
        dragging = false;
    }

    /**
     * This method reorders the current queue.
     */
    private void reOrderQueue() {
        // Pushes the adapter's current row order to QueueManager as the new queue order.
        QueueManager.getInstance().updateQueue(adapter.getItems());
    }

    //region Button Listeners

    /**
     * This listener toggles the selection of a podcast in the queue.
     */
    public View.OnClickListener onPodcastSelectButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each row view carries its PodcastItem as its tag; the cast fails if any other tag is
            // set.
            PodcastItem podcast = (PodcastItem) v.getTag();
            // Flips the item's flag in place; the full redraw then shows the new selection state.
            podcast.selected = !podcast.selected;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * This listener notifies when a podcast in the queue has been selected.
     */
    public View.OnClickListener onPodcastButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PodcastItem podcastItem = (PodcastItem) v.getTag();
            // Plays only the tapped item, as a one-item list starting at index 0; the ArrayList
            // copy gives a resizable list instead of the fixed-size one Arrays.asList returns.
            shuffleApp.playOnDemand(new ArrayList<>(Arrays.asList(podcastItem)), 0);
        }
    };

    /**
     * This listener toggles the edit mode of the queue.
     */
    public View.OnClickListener onEditCancelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles edit mode: turning it on shows the bottom bar, and turning it off hides the
            // bar and clears any selection.
            boolean enable = !adapter.isEditMode();
            adapter.setEditMode(enable);
            if (enable) {
                // Display edit mode buttons
                showBottomView(lytEditButtons);
            } else {
                // Hide edit mode buttons
                hideBottomView(lytEditButtons);
                // Unselect all items
                unselectAll();
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Click action for selecting all NextUp items.
     */
    public View.OnClickListener onSelectAllButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selection lives in QueueManager, so the adapter is only redrawn afterwards.
            selectAll();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * This listener notifies when the deletion of podcasts has been performed.
     */
    public View.OnClickListener onDeleteButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Order matters: delete from QueueManager, reload the items, leave edit mode, clear
            // leftover selection, redraw, then hide the bar to match the end of edit mode.
            deleteSelected();
            updateQueue();
            adapter.setEditMode(false);
            unselectAll();
            adapter.notifyDataSetChanged();
            hideBottomView(lytEditButtons);
        }
    };

    /**
     * This listener notifies when a playing podcast's play button has been pressed.
     */
    public View.OnClickListener onPodcastPlayPauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PodcastItem podcast = (PodcastItem) v.getTag();
            // Same call as a tap on the row: the item already playing is paused or resumed; any
            // other is played on its own from the start.
            shuffleApp.playOnDemand(new ArrayList<>(Arrays.asList(podcast)), 0);
        }
    };

    /**
     * This listener shows more options for the selected podcast.
     */
    public View.OnClickListener onPodcastMoreButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PodcastItem podcast = (PodcastItem) v.getTag();
            // The podcast is passed both on its own and as a one-item list to the menu.
            showPodcastMoreMenu(podcast, new ArrayList<>(Arrays.asList(podcast)));
        }
    };

    /**
     * This listener calls the function responsible for closing this activity.
     */
    public View.OnClickListener onCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            close();
        }
    };

    /**
     * This listener closes this activity to return to the player.
     */
    public View.OnClickListener onPlayerButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns to the player by closing this screen, exactly like the close button.
            close();
        }
    };

    //endregion

    //region Edit Mode

    /**
     * This method selects all items in the queue.
     */
    private void selectAll() {
        QueueManager.getInstance().selectAllNextUp();
    }

    /**
     * This method unselects all items in the queue.
     */
    private void unselectAll() {
        QueueManager.getInstance().unselectAllNextUp();
    }

    /**
     * This method deletes the selected items in the queue.
     */
    private void deleteSelected() {
        // updateQueue reloads the items and redraws, so the deletion shows at once.
        QueueManager.getInstance().deleteSelectedNextUp();
        updateQueue();
    }

    //endregion
}
