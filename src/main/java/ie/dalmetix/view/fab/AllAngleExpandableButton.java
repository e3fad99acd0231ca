package ie.dalmetix.view.fab;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round main button that expands into sub buttons laid out on an arc above it (from the left,
 * over the top, to the right). The view itself shows the main button; while expanded, a
 * {@link MaskView} over the whole window shows all the buttons and takes the taps. A tap on a
 * button reports its index (0 = main button) through {@link ButtonEventListener#onButtonClicked(int)}
 * and collapses the buttons; a tap elsewhere only collapses them.
 */
public class AllAngleExpandableButton extends View {

    private static final int DEFAULT_ANIM_DURATION = 225;
    private static final float DEFAULT_BLUR_RADIUS = 10f;
    private static final float MAX_BLUR_RADIUS = 25f;
    private static final float BUTTON_GAP_DP = 8f;
    private static final float MAIN_BUTTON_ROTATE_DEGREE = 360f;

    protected boolean blurBackground = true;
    protected float blurRadius = DEFAULT_BLUR_RADIUS;
    protected Blur blur;
    protected ImageView blurImageView;
    protected ObjectAnimator blurAnimator;
    protected Animator.AnimatorListener blurListener;

    protected int expandAnimDuration = DEFAULT_ANIM_DURATION;
    protected MaskView maskView;
    protected boolean maskAttached;
    /**
     * Where the button sits (getY) once it has moved into its expanded position. While it is
     * there, expand starts the expand animation at once; elsewhere the subclass first moves it
     * and then starts the animation itself.
     */
    protected float expandedPosY;
    protected ValueAnimator expandValueAnimator;
    protected ButtonEventListener buttonEventListener;

    private final List<ButtonData> buttonDatas = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ValueAnimator collapseValueAnimator;
    private ValueAnimator rotateAnimator;
    /**
     * 0 = collapsed, 1 = fully expanded.
     */
    private float expandProgress;
    private float mainButtonRotation;
    private boolean expanded;

    private float mainButtonRadius;
    private float subButtonRadius;
    /**
     * Offsets of the sub buttons' centres from the main button's centre when fully expanded.
     */
    private float[] subButtonOffsetX = new float[0];
    private float[] subButtonOffsetY = new float[0];

    public AllAngleExpandableButton(Context context) {
        this(context, null);
    }

    public AllAngleExpandableButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAngleExpandableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        blur = new Blur();
        blurImageView = new ImageView(context);

        expandValueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(expandAnimDuration);
        expandValueAnimator.setInterpolator(new DecelerateInterpolator());
        expandValueAnimator.addUpdateListener(progressListener);
        expandValueAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (expanded) {
                    onExpanded();
                }
            }
        });

        collapseValueAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(expandAnimDuration);
        collapseValueAnimator.setInterpolator(new AccelerateInterpolator());
        collapseValueAnimator.addUpdateListener(progressListener);
        collapseValueAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expanded) {
                    detachMask();
                    if (buttonEventListener != null) {
                        buttonEventListener.onCollapsed();
                    }
                }
            }
        });

        setClickable(true);
    }

    private final ValueAnimator.AnimatorUpdateListener progressListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            expandProgress = (float) animation.getAnimatedValue();
            invalidateButtons();
        }
    };

    public void setButtonEventListener(ButtonEventListener listener) {
        buttonEventListener = listener;
    }

    /**
     * The first button is the main button, the others are the sub buttons in arc order.
     */
    public void setButtonDatas(List<ButtonData> buttonDatas) {
        this.buttonDatas.clear();
        if (buttonDatas != null) {
            this.buttonDatas.addAll(buttonDatas);
        }
        initButtonInfo();
        invalidateButtons();
    }

    public ButtonData getMainButtonData() {
        return buttonDatas.isEmpty() ? null : buttonDatas.get(0);
    }

    /**
     * Works out the button sizes and the sub buttons' places on the arc from the view's size and
     * the number of buttons.
     */
    protected void initButtonInfo() {
        mainButtonRadius = Math.min(getWidth(), getHeight()) / 2f;
        subButtonRadius = mainButtonRadius;

        int count = Math.max(0, buttonDatas.size() - 1);
        subButtonOffsetX = new float[count];
        subButtonOffsetY = new float[count];
        if (count == 0) {
            return;
        }

        float gap = BUTTON_GAP_DP * getResources().getDisplayMetrics().density;
        float distance = mainButtonRadius + subButtonRadius + gap;
        if (count > 1) {
            // Neighbouring sub buttons must not overlap: the chord between them has to hold two
            // radii and a gap.
            double step = Math.PI / (count - 1);
            distance = (float) Math.max(distance, (2 * subButtonRadius + gap) / (2 * Math.sin(step / 2)));
        }

        for (int i = 0; i < count; i++) {
            double angle = count == 1 ? Math.PI / 2 : Math.PI - i * Math.PI / (count - 1);
            subButtonOffsetX[i] = (float) (Math.cos(angle) * distance);
            subButtonOffsetY[i] = (float) (-Math.sin(angle) * distance);
        }
    }

    /**
     * Keeps the blur radius within what the blur supports.
     */
    protected void checkBlurRadius() {
        if (blurRadius <= 0 || blurRadius > MAX_BLUR_RADIUS) {
            blurRadius = DEFAULT_BLUR_RADIUS;
        }
    }

    public void expand() {
        expanded = true;
        collapseValueAnimator.cancel();
        expandValueAnimator.setFloatValues(expandProgress, 1f);
        if (maskView == null) {
            maskView = new MaskView(getContext());
        }
        initButtonInfo();

        if (!showBlur()) {
            attachMask();
        }

        if (expandedPosY == getY()) {
            expandValueAnimator.start();
            startRotateAnimator(true);
            if (buttonEventListener != null) {
                buttonEventListener.onExpand();
            }
        }
    }

    public void collapse() {
        expanded = false;

        expandValueAnimator.cancel();
        collapseValueAnimator.setFloatValues(expandProgress, 0f);
        collapseValueAnimator.start();
        startRotateAnimator(false);
        hideBlur();
        if (buttonEventListener != null) {
            buttonEventListener.onCollapse();
        }
    }

    /**
     * Called when the expand animation has finished.
     */
    protected void onExpanded() {
    }

    /**
     * Turns the main button's icon one way round while expanding and back while collapsing.
     */
    protected void startRotateAnimator(boolean expand) {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        rotateAnimator = ValueAnimator.ofFloat(mainButtonRotation, expand ? MAIN_BUTTON_ROTATE_DEGREE : 0f).setDuration(expandAnimDuration);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mainButtonRotation = (float) animation.getAnimatedValue();
                invalidateButtons();
            }
        });
        rotateAnimator.start();
    }

    /**
     * Shows a background behind the expanded buttons and attaches the mask; returns false when it
     * does neither, in which case the mask is attached without a background.
     */
    protected boolean showBlur() {
        return false;
    }

    protected void hideBlur() {
    }

    private void attachMask() {
        if (maskView.getParent() == null) {
            ((ViewGroup) getRootView()).addView(maskView);
        }
        maskAttached = true;
        maskView.reset();
        maskView.initButtonRect();
        maskView.onClickMainButton();
    }

    protected void detachMask() {
        if (maskView != null && maskView.getParent() instanceof ViewGroup) {
            ((ViewGroup) maskView.getParent()).removeView(maskView);
        }
        maskAttached = false;
    }

    private void invalidateButtons() {
        invalidate();
        if (maskView != null && maskAttached) {
            maskView.invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initButtonInfo();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ButtonData main = getMainButtonData();
        if (main != null) {
            canvas.save();
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            drawButton(canvas, paint, main);
            canvas.restore();
        }
    }

    /**
     * Draws the button centred on the canvas origin: its background circle, then its icon. The
     * main button's icon is turned by the rotate animation.
     */
    protected void drawButton(Canvas canvas, Paint paint, ButtonData button) {
        boolean isMain = button == getMainButtonData();
        float radius = isMain ? mainButtonRadius : subButtonRadius;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(button.getBackgroundColor());
        canvas.drawCircle(0, 0, radius, paint);

        Drawable icon = button.getIcon();
        if (icon != null) {
            int half = (int) (radius - button.getIconPaddingDp() * getResources().getDisplayMetrics().density);
            canvas.save();
            if (isMain) {
                canvas.rotate(mainButtonRotation);
            }
            icon.setBounds(-half, -half, half, half);
            icon.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return isOnMainButton(event.getX(), event.getY());
            case MotionEvent.ACTION_UP:
                if (isOnMainButton(event.getX(), event.getY())) {
                    performClick();
                    if (!expanded) {
                        expand();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private boolean isOnMainButton(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        return dx * dx + dy * dy <= mainButtonRadius * mainButtonRadius;
    }

    /**
     * Covers the window while the buttons are expanded: draws every button at its animated place
     * and turns a tap into the index of the button hit (negative when none was).
     */
    public class MaskView extends View {

        public int clickIndex = -1;

        /**
         * Hit areas of all buttons, main button first, in this view's coordinates.
         */
        private final List<RectF> buttonRects = new ArrayList<>();

        public MaskView(Context context) {
            super(context);
            setClickable(true);
        }

        public void reset() {
            clickIndex = -1;
            buttonRects.clear();
        }

        public void initButtonRect() {
            buttonRects.clear();
            float[] center = getMainButtonCenter();

            buttonRects.add(new RectF(center[0] - mainButtonRadius, center[1] - mainButtonRadius,
                    center[0] + mainButtonRadius, center[1] + mainButtonRadius));
            for (int i = 0; i < subButtonOffsetX.length; i++) {
                float x = center[0] + subButtonOffsetX[i];
                float y = center[1] + subButtonOffsetY[i];
                buttonRects.add(new RectF(x - subButtonRadius, y - subButtonRadius, x + subButtonRadius, y + subButtonRadius));
            }
        }

        /**
         * The main button was tapped and has opened the buttons.
         */
        public void onClickMainButton() {
            clickIndex = 0;
            invalidate();
        }

        /**
         * Centre of the main button in this view's coordinates, following the button as it moves.
         */
        private float[] getMainButtonCenter() {
            int[] buttonLocation = new int[2];
            int[] maskLocation = new int[2];
            AllAngleExpandableButton.this.getLocationInWindow(buttonLocation);
            getLocationInWindow(maskLocation);
            return new float[] {
                    buttonLocation[0] - maskLocation[0] + AllAngleExpandableButton.this.getWidth() / 2f,
                    buttonLocation[1] - maskLocation[1] + AllAngleExpandableButton.this.getHeight() / 2f
            };
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            float[] center = getMainButtonCenter();
            for (int i = 1; i < buttonDatas.size() && i - 1 < subButtonOffsetX.length; i++) {
                canvas.save();
                canvas.translate(center[0] + subButtonOffsetX[i - 1] * expandProgress, center[1] + subButtonOffsetY[i - 1] * expandProgress);
                drawButton(canvas, paint, buttonDatas.get(i));
                canvas.restore();
            }

            ButtonData main = getMainButtonData();
            if (main != null) {
                canvas.save();
                canvas.translate(center[0], center[1]);
                drawButton(canvas, paint, main);
                canvas.restore();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                return true;
            }

            // Taps are ignored while the button is disabled, e.g. during its animations.
            if (!AllAngleExpandableButton.this.isEnabled() || !expanded) {
                return true;
            }

            performClick();
            initButtonRect();
            clickIndex = -1;
            for (int i = 0; i < buttonRects.size(); i++) {
                if (buttonRects.get(i).contains(event.getX(), event.getY())) {
                    clickIndex = i;
                    break;
                }
            }

            if (clickIndex >= 0 && buttonEventListener != null) {
                buttonEventListener.onButtonClicked(clickIndex);
            }
            collapse();
            return true;
        }

        @Override
        public boolean performClick() {
            return super.performClick();
        }
    }
}
