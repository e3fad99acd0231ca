/*
 * Hosts DownloadsFragment as the root of a toolbar screen, building the views only once the app
 * framework is initialised. The toolbar's nav button and the hardware back key share one rule: pop
 * the top fragment while the back stack holds more than one entry, otherwise close the activity.
 * The other lifecycle and menu overrides defer to BaseActivity, and the options menu is inflated
 * empty.
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import ie.dalmetix.R;
import ie.dalmetix.controller.fragment.DownloadsFragment;

public class DownloadsActivity extends BaseActivity {

    private final static String TAG = "DownloadsActivity";

    //region Activity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the framework is not ready, no layout is set, so tlbMain and the root fragment stay
        // unset.
        if (shuffleApp != null && shuffleApp.frameworkInitialised) {

            setContentView(R.layout.activity_downloads);

            tlbMain = (Toolbar)findViewById(R.id.tlbMain);
            initToolbar();

            setFragmentRoot(DownloadsFragment.newInstance(), 0, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    //endregion

    //region Toolbar

    private void initToolbar() {

        tlbMain.setTitle("");
        setSupportActionBar(tlbMain);

        // The drawable passed here has no visible effect, since the override below sets the back
        // arrow whatever id it receives.
        setToolbarNavIcon(R.drawable.button_arrowleft);

        View btnNav = (View) findViewById(R.id.btnNav);
        btnNav.setOnClickListener(onNavButtonListener);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from any earlier inflation from piling up before the empty
        // menu is added.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Back buttons

    public View.OnClickListener onNavButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Example: with entries A and B the count is 2, so the icon call runs and B is popped;
            // with only A the count is 1 and the activity finishes.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

                if (getSupportFragmentManager().getBackStackEntryCount() == 2) {

                    // The account icon asked for here is not applied, because setToolbarNavIcon
                    // below ignores its argument.
                    setToolbarNavIcon(R.drawable.account_icon);
                }
                // popBackStackImmediate runs the pop synchronously, so the count is already lower
                // if the button is tapped again straight away.
                getSupportFragmentManager().popBackStackImmediate();
            }
            else {
                finish();
            }
        }
    };

    @Override
    public void setToolbarNavIcon(int drawableID) {

        // drawableID is not read: every call sets the back-arrow image and the back-button
        // talkback description, and it does nothing when the toolbar or button is missing.
        ImageButton btnNav = null;
        if (tlbMain != null) {
            btnNav = (ImageButton)tlbMain.findViewById(R.id.btnNav);
            if (btnNav != null) {

                btnNav.setImageResource(R.drawable.button_arrowleft);
                btnNav.setContentDescription(getString(R.string.talkback_nav_back_button));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key pops a fragment or closes the activity, and that event is consumed; other
        // keys keep their normal handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Same rule as the nav button, but without the icon call at two entries.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        else {
            finish();
        }

        return true;
    }

    //endregion
}
