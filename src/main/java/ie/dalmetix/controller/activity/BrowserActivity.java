/*
 * Builds the page only when the app framework is ready: the layout, then the toolbar, then the
 * browser fragment as the root content. The toolbar's own title is blanked so the text comes from
 * txtTitle, and the nav button is given a back arrow and a spoken description through the
 * setToolbarNavIcon override. The options menu is always the empty menu, so the toolbar shows no
 * actions.
 */
package ie.dalmetix.controller.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ie.dalmetix.R;
import ie.dalmetix.controller.fragment.BrowserFragment;

/**
 * Hosts BrowserFragment for the "url" extra under a toolbar showing the optional "title" extra;
 * the nav button closes the page.
 */
public class BrowserActivity extends BaseActivity {

    private final static String TAG = "BrowserActivity";

    //region Activity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When shuffleApp is null or the framework is not initialised, nothing below runs: no
        // layout, toolbar or fragment is set here.
        if (shuffleApp != null && shuffleApp.frameworkInitialised) {

            setContentView(R.layout.activity_browser);

            // tlbMain must be assigned before initToolbar, because both initToolbar and
            // setToolbarNavIcon read it.
            tlbMain = (Toolbar)findViewById(R.id.tlbMain);
            initToolbar();

            // A missing "url" extra reaches newInstance as null.
            setFragmentRoot(BrowserFragment.newInstance(getIntent().getStringExtra("url")), 0, false);
        }
    }

    //endregion

    //region Toolbar

    private void initToolbar() {

        // Blanking the built-in title before setSupportActionBar keeps it from showing beside
        // txtTitle.
        tlbMain.setTitle("");
        setSupportActionBar(tlbMain);

        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.txtTitle)).setText(title != null ? title : "");

        // Goes through the override below, which finds btnNav inside tlbMain.
        setToolbarNavIcon(R.drawable.button_arrowleft);

        View btnNav = (View) findViewById(R.id.btnNav);
        btnNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from an earlier inflation off the toolbar.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_empty, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void setToolbarNavIcon(int drawableID) {

        // With no toolbar, or no btnNav inside it, the call does nothing.
        if (tlbMain != null) {
            ImageButton btnNav = (ImageButton)tlbMain.findViewById(R.id.btnNav);
            if (btnNav != null) {
                btnNav.setImageResource(drawableID);
                btnNav.setContentDescription(getString(R.string.talkback_nav_back_button));
            }
        }
    }

    //endregion
}
