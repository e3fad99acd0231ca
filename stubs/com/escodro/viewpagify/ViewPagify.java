/*
 * Stand-in for com.escodro.viewpagify.ViewPagify (an onboarding carousel view that is not served
 * by any reachable registry). Written from the calls OnboardingActivity makes: a FrameLayout that
 * hosts a ViewPager, shows the neighbouring pages at the sides and scales them down as they move
 * away from the centre.
 */
package com.escodro.viewpagify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ViewPagify extends FrameLayout {

    private static final float SIDE_PAGE_SCALE = 0.7f;
    private static final float PAGE_WIDTH_FRACTION = 0.5f;

    private final ViewPager viewPager;

    public ViewPagify(Context context) {
        this(context, null);
    }

    public ViewPagify(Context context, AttributeSet attrs) {
        super(context, attrs);

        viewPager = new ViewPager(context);
        // Fragment pager adapters add their pages to the pager by its id.
        viewPager.setId(View.generateViewId());
        viewPager.setClipChildren(false);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                float scale = 1f - (1f - SIDE_PAGE_SCALE) * Math.min(1f, Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });

        setClipChildren(false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(viewPager, params);
    }

    /**
     * The centre page takes part of the width, so the neighbouring pages show at both sides.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int sideWidth = (int) (w * (1f - PAGE_WIDTH_FRACTION) / 2);
        LayoutParams params = (LayoutParams) viewPager.getLayoutParams();
        if (params.leftMargin != sideWidth) {
            params.leftMargin = sideWidth;
            params.rightMargin = sideWidth;
            viewPager.setLayoutParams(params);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setCurrentItemPosition(int position) {
        viewPager.setCurrentItem(position, true);
    }
}
