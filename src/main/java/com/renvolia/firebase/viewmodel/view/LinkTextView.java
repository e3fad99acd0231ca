/*
 * Gives a text view clickable words through the data-binding adapter setLinks, which pairs each
 * placeholder with the link at the same index. It wraps the text in a SpannableString and attaches
 * a ClickableSpan over each placeholder it finds. Clicks reach a span only because of the movement
 * method set last, and openLink hands the URL to whatever activity can view it.
 */
package com.renvolia.firebase.viewmodel.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.BindingAdapter;

import com.renvolia.framework.utils.Log;

import java.util.List;

/**
 * Text view that turns given placeholder words of its text into links, e.g. "Terms & Conditions"
 * and "Privacy Policy" in the login screens' terms line.
 */
public class LinkTextView extends AppCompatTextView {

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Show the text with placeholders.get(i) opening links.get(i); placeholders that are missing from
     * the text, or have no link, stay plain.
     */
    @BindingAdapter({"links", "placeholders", "linkText"})
    public static void setLinks(LinkTextView view, List<String> links, List<String> placeholders, String text) {
        if (view == null) {
            return;
        }

        // A null text clears the view rather than keeping the previous string and its spans.
        if (text == null) {
            view.setText(null);
            return;
        }

        SpannableString spannable = new SpannableString(text);
        if (links != null && placeholders != null) {
            // Extra entries in the longer list are ignored, e.g. 3 links and 2 placeholders give
            // only 2 pairs.
            int count = Math.min(links.size(), placeholders.size());
            for (int i = 0; i < count; i++) {
                String placeholder = placeholders.get(i);
                final String link = links.get(i);
                // indexOf marks only the first occurrence, e.g. "Privacy Policy" found at 20 spans
                // characters 20 to 34.
                int start = placeholder == null ? -1 : text.indexOf(placeholder);
                if (start < 0 || link == null) {
                    continue;
                }

                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        openLink(widget.getContext(), link);
                    }
                }, start, start + placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        view.setText(spannable);
        // Without LinkMovementMethod, touches never reach the ClickableSpans, so the links would
        // not respond.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void openLink(Context context, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // The widget's context need not be an activity, and starting an activity from a
            // non-activity context requires NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("AFB:- no activity to open link " + link);
        }
    }
}
