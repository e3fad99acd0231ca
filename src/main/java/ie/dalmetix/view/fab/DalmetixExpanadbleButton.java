/*
 * Drives a two-level expandable action button on top of AllAngleExpandableButton. Tapping a
 * sub-button on the first level collapses the dial and re-expands it with the second-level
 * buttons; tapping the main button on the second level returns to the first level. The class
 * registers itself as the superclass's event listener and forwards clicks and collapse completion
 * to a listener set separately. Opening lifts the view by the play bar height and hides the play
 * bar; some collapses drop it back down. The enabled flag works as a busy lock: expand and
 * collapse disable the view, and the completion callbacks enable it again.
 */
package ie.dalmetix.view.fab;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.renvolia.framework.utils.Utils;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.activity.MainActivity;
import ie.dalmetix.model.ReportingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link DalmetixExpanadbleButton} is a {@link AllAngleExpandableButton} with two levels of buttons,
 * set through {@link  #initButtonDatasLevelOne(Drawable[], int[])} and {@link #initButtonDatasLevelTwo(Drawable[], int[])}<br>
 *
 */
public class DalmetixExpanadbleButton extends AllAngleExpandableButton implements ButtonEventListener {

    private static final String TAG = DalmetixExpanadbleButton.class.getSimpleName();
    /**
     * External listener set through the overridden setButtonEventListener; the superclass's own
     * listener slot always holds this object.
     */
    private ButtonEventListener eventListener;
    /**
     * Index of the last sub-button clicked; handleCollapse reads it to choose the next level and
     * then resets it to 0.
     */
    int lastButtonIdx = 0;
    private Drawable defaultMainButtonIcon;

    /**
     * True only after a collapse has finished; while it is true, drawButton shows the default main
     * icon instead of the current level's first drawable.
     */
    private boolean fullyCollapsed = true;

    public DalmetixExpanadbleButton(Context context) {
        super(context);
        // Calls the superclass setter directly, because the override below stores the listener in
        // eventListener instead.
        super.setButtonEventListener(this);
    }

    public DalmetixExpanadbleButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        super.setButtonEventListener(this);
    }

    public DalmetixExpanadbleButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        super.setButtonEventListener(this);
    }

    public boolean isSecondLevel() {
        return secondLevel;
    }


    public float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 160 dpi is the baseline density, so 16 dp at 480 dpi gives 16 * 3 = 48 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * False while levelOne is shown and true while levelTwo is shown.
     */
    boolean secondLevel = false;

    public void initButtonDatasLevelOne(Drawable[] drawables, int[] colorResource) {

        // Null or empty arrays, or arrays of different lengths, are ignored, and the previous
        // level-one buttons stay in place.
        if (Utils.isEmpty(drawables) || Utils.isEmpty(colorResource) || drawables.length != colorResource.length)
            return;

        levelOne.clear();
        for (int i = 0; i < drawables.length; i++) {
            if (i == 0) {
                // The first drawable also becomes the main button's icon while this level is open.
                levelOneMainDrawable = drawables[i];
            }

            ButtonData bd = ButtonData.buildIconButton(drawables[i], 0);
            bd.setBackgroundColor(colorResource[i]);
            levelOne.add(bd);
        }
    }

    private Drawable levelOneMainDrawable;
    private Drawable levelTwoMainDrawable;
    /**
     * Filled by the array overload; the no-argument overload then hands this list to the
     * superclass.
     */
    final List<ButtonData> levelOne = new ArrayList<>();

    public void initButtonDatasLevelTwo(Drawable[] drawables, int[] colorResource) {

        if (Utils.isEmpty(drawables) || Utils.isEmpty(colorResource) || drawables.length != colorResource.length)
            return;

        levelTwo.clear();
        for (int i = 0; i < drawables.length; i++) {
            if (i == 0) {
                levelTwoMainDrawable = drawables[i];
            }

            ButtonData bd = ButtonData.buildIconButton(drawables[i], 0);
            bd.setBackgroundColor(colorResource[i]);
            levelTwo.add(bd);
        }
    }

    final List<ButtonData> levelTwo = new ArrayList<>();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the view is disabled during an animation, touches are dropped, so a tap cannot
        // start a second expand or collapse.
        return this.isEnabled() && super.onTouchEvent(event);
    }

    public void initButtonDatasLevelOne() {
        // Removes the mask view before the buttons are swapped; a new mask is attached the next
        // time the blur is shown.
        detachMask();
        setButtonDatas(levelOne);

    }

    private void initButtonDatasLevelTwo() {
        detachMask();
        setButtonDatas(levelTwo);
    }

    @Override
    public void setButtonEventListener(ButtonEventListener listener) {
        // Keeps the superclass listener (this object) in place and only records who receives the
        // forwarded events.
        this.eventListener = listener;
    }

    @Override
    public void onButtonClicked(int index) {
        // Recorded before forwarding so that handleCollapse can read the choice after the dial
        // closes.
        lastButtonIdx = index;
        if (this.eventListener != null) {
            this.eventListener.onButtonClicked(index);
        }
    }

    @Override
    public synchronized void expand() {
        // A disabled view means an expand or collapse is already running, so this call is ignored.
        if (!this.isEnabled()) return;

        this.setEnabled(false);
        fullyCollapsed = false;

        super.expand();
        // The lift runs only when the view is not already at the recorded expanded height. After a
        // level switch the view is still raised, so the lift is skipped.
        if (expandedPosY != getY()) {
            ReportingManager.getInstance().analyticsDialOpenEvent();
            MainActivity.getInstance().hidePlaybar();
            // Moves the button up by the play bar height over 175 ms; the fan-out animation waits
            // for the end of this move.
            animate().translationX(0).translationY(-1f * getContext().getResources().getDimension(R.dimen.main_play_bar_height))
                    .setDuration(175)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Records the raised position so that the next expand on the same
                            // level does not lift again.
                            expandedPosY = getY();
                            expandValueAnimator.start();
                            startRotateAnimator(true);
                            if (buttonEventListener != null) {
                                buttonEventListener.onExpand();
                            }
                            initButtonInfo();
                            invalidate();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();
        }


    }

    @Override
    public void onExpand() {

    }

    @Override
    public void onExpanded() {
        // Ends the busy lock that expand started.
        this.setEnabled(true);
    }

    @Override
    public void onCollapse() {
    }

    /**
     * Decided in collapse from the touched index and used once in onCollapsed, then cleared.
     */
    private boolean shouldDropOnCollapse;

    @Override
    public void onCollapsed() {
        if (shouldDropOnCollapse) {
            // Waits 250 ms, then lowers the view back to its resting translation over 175 ms
            // before finishing the collapse.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animate().translationX(0).translationY(0)
                            .setDuration(175)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    handleCollapseComplete();
                                    // Runs after handleCollapseComplete has reset the index to 0,
                                    // so after a drop the index is left at -1.
                                    lastButtonIdx = -1;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    // A cancelled drop still finishes the collapse, so the view is
                                    // not left disabled.
                                    handleCollapseComplete();
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .start();
                }
            }, 250);
        } else {
            // With no drop, the view stays raised, which lets a level switch re-expand in place.
            handleCollapseComplete();
        }
        shouldDropOnCollapse = false;

        // Fires at once, even when the drop animation is still pending.
        if (eventListener != null) {
            eventListener.onCollapsed();
        }
    }

    /**
     * Enables the view again before handleCollapse's delayed expand runs, so that expand is not
     * ignored.
     */
    private synchronized void handleCollapseComplete() {
        initButtonInfo();
        invalidate();
        handleCollapse();
        this.setEnabled(true);
        fullyCollapsed = true;
    }

    private void handleCollapse() {
        // A sub-button chosen on level one, when level two has more than its main entry, reopens
        // the dial with level two after 250 ms. The flag is set at once so the delayed task loads
        // the right icons.
        if (lastButtonIdx > 0 && secondLevel == false && !Utils.isEmpty(levelTwo) && levelTwo.size() > 1) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initButtonDatasLevelTwo();
                    maskView = null;
                    expand();
                }
            }, 250);
            secondLevel = true;
        }
        // go to first level
        else if (lastButtonIdx == 0 && secondLevel == true && maskView.clickIndex >= 0) {
            // On level two, the main button (index 0) with a touch inside the buttons reopens
            // level one after 250 ms.
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initButtonDatasLevelOne();
                    maskView = null;
                    expand();
                }
            }, 250);
            secondLevel = false;
        } else {
            // Any other outcome, such as a level-two sub-button or a touch outside, resets to
            // level one and closes the dial for good; the play bar returns only while live or
            // on-demand playback is active.
            secondLevel = false;
            maskView = null;
            initButtonDatasLevelOne();
            ReportingManager.getInstance().analyticsDialCloseEvent();
            if(BaseApplication.getInstance().isLive() || BaseApplication.getInstance().isOnDemand()) {
                MainActivity.getInstance().showPlaybar();
            }
        }
        lastButtonIdx = 0;
    }

    /**
     * True when the view should return to its resting height, that is when the dial will not
     * reopen on the other level. On level one, index 2 with several level-two buttons gives false,
     * and level two opens in place. On level two, index 1 gives true.
     */
    private boolean shouldDropOnCollapseForButton(int index) {
        return isTuchOutside(index) || isSeondLevelSubButton(index, secondLevel)
                || isFirstLevelMainButton(index, secondLevel) || isFirstLevelAndHasNoSubButtons();
    }

    /**
     * Also true when levelTwo holds one button or none, since no second level can be opened then.
     */
    private boolean isFirstLevelAndHasNoSubButtons() {
        return secondLevel == false && (Utils.isEmpty(levelTwo) || levelTwo.size() <= 1);
    }

    @Override
    public synchronized void collapse() {

        if (!this.isEnabled()) return;

        this.setEnabled(false);

        // The mask's click index decides the drop, and it is read before the superclass collapse
        // starts.
        shouldDropOnCollapse = maskView != null && shouldDropOnCollapseForButton(maskView.clickIndex);

        super.collapse();
    }


    @Override
    protected void drawButton(Canvas canvas, Paint paint, ButtonData button) {
        if (button != null){
            // Only the main button's icon changes, depending on whether the dial is fully closed
            // and which level is shown.
            if(button == getMainButtonData()) {
                if (fullyCollapsed) {
                    if (button == getMainButtonData()) {
                        button.setIcon(getDefaultMainButtonIcon());
                    }
                } else {
                    button.setIcon(secondLevel ? levelTwoMainDrawable : levelOneMainDrawable);
                }
            }
        }
        super.drawButton(canvas, paint, button);

    }

    /**
     * Returns null when the list for the current level is empty or the index is past its end.
     */
    private ButtonData getButtonDataAtIndex(int index) {
        ButtonData rv = null;

        if (secondLevel) {
            if (Utils.isEmpty(levelTwo) || index >= levelTwo.size()) {
                return rv;
            }

            rv = levelTwo.get(index);
        } else {
            if (Utils.isEmpty(levelOne) || index >= levelOne.size()) {
                return rv;
            }

            rv = levelOne.get(index);
        }

        return rv;
    }

    private Drawable getDefaultMainButtonIcon() {
        return defaultMainButtonIcon;
    }

    public void setDefaultMainButtonIcon(Drawable defaultMainButtonIcon) {
        this.defaultMainButtonIcon = defaultMainButtonIcon;
    }

    @Override
    protected boolean showBlur() {
        // Returning false when blurring is turned off leaves the superclass to carry on without an
        // overlay.
        if (!blurBackground) {
            return false;
        }
        // Hidden while the root view is captured into the drawing cache.
        this.setVisibility(INVISIBLE);
        final ViewGroup root = (ViewGroup) getRootView();
        root.setDrawingCacheEnabled(true);
        Bitmap bitmap = root.getDrawingCache();
        checkBlurRadius();
        // When the blur completes, the overlay gets the dial background color, is added
        // full-screen, fades in over the expand duration, and then the mask is attached above it.
        blur.setParams(new Blur.Callback() {
            @Override
            public void onBlurred(Bitmap result) {
                ColorDrawable cd = new ColorDrawable();
                cd.setColor(ContextCompat.getColor(getContext(), R.color.transparent_dial_background));
                blurImageView.setImageDrawable(cd);
                root.setDrawingCacheEnabled(false);
                root.addView(blurImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                blurAnimator = ObjectAnimator.ofFloat(blurImageView, "alpha", 0f, 1f).setDuration(expandAnimDuration);
                if (blurListener != null) {
                    // Removes the listener that hideBlur attached, so the fade-in does not take
                    // the overlay away when it ends.
                    blurAnimator.removeListener(blurListener);
                }
                blurAnimator.start();

                // Added after the overlay so that it sits on top and receives the touches.
                root.addView(maskView);
                maskAttached = true;
                maskView.reset();
                maskView.initButtonRect();
                maskView.onClickMainButton();
            }
        }, getContext(), bitmap, blurRadius);
        blur.execute();
        return true;
    }

    @Override
    protected void hideBlur() {
        if (!blurBackground) {
            return;
        }
        this.setVisibility(VISIBLE);
        final ViewGroup root = (ViewGroup) getRootView();
        // Reuses the fade-in animator, run backwards from 1 to 0.
        blurAnimator.setFloatValues(1f, 0f);
        // The listener is created once and reused; at the end of the fade-out it removes the
        // overlay from the root.
        if (blurListener == null) {
            blurListener = new SimpleAnimatorListener() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    root.removeView(blurImageView);
                }
            };
        }
        blurAnimator.addListener(blurListener);
        blurAnimator.start();
    }

    private boolean isFirstLevelMainButton(int index, boolean secondLevel) {

        return index == 0 && !secondLevel;
    }

    private boolean isSeondLevelSubButton(int index, boolean secondLevel) {

        return secondLevel && index > 0;
    }

    /**
     * A negative click index from the mask means the touch landed outside every button.
     */
    private boolean isTuchOutside(int index) {
        return index < 0;
    }
}
