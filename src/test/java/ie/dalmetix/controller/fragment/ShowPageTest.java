package ie.dalmetix.controller.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ie.dalmetix.JobsHost;
import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.BrowserActivity;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.controller.activity.SearchActivity;
import ie.dalmetix.model.DeepLinkManager;
import ie.dalmetix.model.ShowItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A show's page, opened by its link: Island Breakfast's (show 1) search lists the show's
 * listen-backs that hold the words; the page of the show on air shows its WhatsApp button only when
 * WhatsApp is installed, and its contact sheet keeps its show when the screen turns.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowPageTest {

    private final JobsHost host = new JobsHost();

    @After
    public void stopServer() {
        host.stop();
    }

    @Test
    public void showPageSearchesItsListenBacksAndOffersWhatsAppOnlyWhenInstalled() throws Exception {
        host.start();
        BaseApplication app = BaseApplication.getInstance();
        JobsHost.returningUser(app);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("golouddigicel://show/1"));
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        host.launch(view);
        MainActivity main = host.runUntil(MainActivity.class, () -> JobsHost.topFragment(host.top()) instanceof ShowFragment
                && app.scheduleFeed.getOnNow(1) != null, 120000);

        JobsHost.topFragment(main).getView().findViewById(R.id.btnSearch).performClick();
        SearchActivity search = host.runUntil(SearchActivity.class, null, 30000);
        // Another show's episode holds "calypso": the search keeps to this show
        String[][] cases = {{"16 dec", "Island Breakfast - 16 Dec", "Island Breakfast - 15 Dec"},
                {"15 dec", "Island Breakfast - 15 Dec", "Island Breakfast - 16 Dec"},
                {"calypso", "No results found", "Island Breakfast - 15 Dec"}};
        for (String[] c : cases) {
            EditText query = search.findViewById(R.id.edtQuery);
            query.setText(c[0]);
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            host.runUntil(SearchActivity.class, () -> texts(search.findViewById(R.id.recItems)).contains(c[1]), 30000);
            assertFalse(c[0], texts(search.findViewById(R.id.recItems)).contains(c[2]));
        }
        search.close();
        host.runUntil(MainActivity.class, null, 10000);

        // The page of the show on air shows its contact buttons, WhatsApp's only once it is installed
        int onAir = app.scheduleFeed.getOnNow(1).showId;
        assertEquals(View.GONE, whatsAppButton(main, onAir));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(main.getPackageManager()).installPackage(whatsApp);
        assertEquals(View.VISIBLE, whatsAppButton(main, onAir));

        // Its contact sheet, recreated as the screen under it turns, still mails the show
        ShowItem show = app.showsFeed.getShow(onAir);
        host.launch(new Intent(app, BrowserActivity.class).putExtra("url", show.shareUrl));
        ((BaseActivity) host.top()).showContactMenu(show);
        host.pump();
        host.recreateTop();
        host.pump();
        DialogFragment sheet = (DialogFragment) ((BaseActivity) host.top()).getSupportFragmentManager().findFragmentByTag("ShowDialog");
        sheet.getDialog().findViewById(R.id.btnEmail).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{show.contacts.email}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** The visibility of the WhatsApp button on the show's page, opened by its link. */
    private int whatsAppButton(MainActivity main, int show) throws Exception {
        Fragment before = JobsHost.topFragment(main);
        DeepLinkManager.getInstance().setLink(Uri.parse("golouddigicel://show/" + show));
        main.handleDeepLink(DeepLinkManager.getInstance().getDeepLink());
        host.runUntil(MainActivity.class, () -> JobsHost.topFragment(main) != before
                && JobsHost.topFragment(main).getView().findViewById(R.id.btnEmail).isShown(), 30000);
        return JobsHost.topFragment(main).getView().findViewById(R.id.btnWhatsApp).getVisibility();
    }

    /** The texts shown in the view and its children. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown())
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
