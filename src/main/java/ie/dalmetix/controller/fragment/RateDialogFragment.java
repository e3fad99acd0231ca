/*
 * Shows a bottom sheet asking the user to rate the app, with three buttons. Rate opens the app's
 * store listing. No only dismisses the sheet. Later writes flags and a reminder time three months
 * ahead into the application settings, then saves them. Every handler ends by dismissing the
 * sheet, and the rate and later handlers use the application singleton taken in the constructor.
 */
package ie.dalmetix.controller.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.view.ExpandedBottomSheetDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RateDialogFragment extends ExpandedBottomSheetDialogFragment {

    private static final String TAG = "RateDialogFragment";

    private BaseApplication shuffleApp = null;

    public RateDialogFragment() {
        // The singleton is fetched at construction, so the listeners can read the package name and
        // settings without asking for a context.
        shuffleApp = BaseApplication.getInstance();
    }

    public static RateDialogFragment newInstance() {
        return new RateDialogFragment();
    }

    private View rootView = null;
    private LinearLayout btnRate, btnNo, btnLater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout must contain btnRate, btnNo and btnLater, since each lookup result is used at
        // once to attach its listener.
        rootView = inflater.inflate(R.layout.fragment_rate, container, false);

        btnRate = rootView.findViewById(R.id.btnRate);
        btnRate.setOnClickListener(onRateClickListener);

        btnNo = rootView.findViewById(R.id.btnNo);
        btnNo.setOnClickListener(onNoClickListener);

        btnLater = rootView.findViewById(R.id.btnLater);
        btnLater.setOnClickListener(onLaterClickListener);

        return rootView;
    }

    public View.OnClickListener onRateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The package name becomes the id query in both the market URI and the web URL.
            String appPackageName = shuffleApp.getPackageName();
            try {
                // ActivityNotFoundException is thrown when no installed app handles the market
                // scheme, and that sends control to the browser fallback.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                // No store app installed, fall back to the browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            // Dismissal runs after either branch, once the store or browser has been asked to
            // open.
            dismiss();
        }
    };

    public View.OnClickListener onNoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Declining writes no settings, so nothing here records the refusal.
            dismiss();
        }
    };

    public View.OnClickListener onLaterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shuffleApp.settings.set("rate_displayed", true);
            // Calendar.add moves the date forward by three calendar months and clamps the day to
            // the target month's length, so the 31st of a month can land on the 30th.
            final Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, 3);
            final Date d = c.getTime();
            // The formatted text is only for the debug log, while the stored value is the raw
            // epoch milliseconds.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy");
            Log.d(TAG, "Reminder date: " + sdf.format(d));
            shuffleApp.settings.set("rate_later_enabled", true);
            shuffleApp.settings.set("rate_later", d.getTime());
            // Save is called after all three values are set, so a single call writes them
            // together.
            shuffleApp.settings.save();
            dismiss();
        }
    };

}
