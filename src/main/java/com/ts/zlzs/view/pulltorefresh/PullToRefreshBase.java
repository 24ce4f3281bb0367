/*
 * Wraps a scrollable child view in a vertical layout with a loading header above it and a loading
 * footer below it, and lets the user drag past the child's top or bottom edge to trigger a
 * refresh. Negative padding hides the header and footer, and dragging scrolls this whole container
 * so they come into view. For each touch, dispatchTouchEvent first refreshes currentPosition.
 * onInterceptTouchEvent then takes the gesture when the child is at an edge and the drag is mostly
 * vertical, and onTouchEvent moves the layout and walks the state through pulling,
 * release-to-refresh and refreshing. Going back to rest runs through reset, which animates the
 * scroll back to zero with SmoothScrollRunnable.
 */
package com.ts.zlzs.view.pulltorefresh;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Animates this container's vertical scroll from startY to targetY over duration ms by
     * reposting itself to the view every DELAY_MILLIS. smoothScrollTo keeps only one instance
     * alive at a time, through currentSmoothScroll.
     */
    final class SmoothScrollRunnable implements Runnable {
        static final int DELAY_MILLIS = 10;

        private final long duration;
        private final Interpolator interpolator;
        private final int startY;
        private final int targetY;
        private boolean continueRunning = true;
        private long startTime = -1;
        private int currentY = -1;

        public SmoothScrollRunnable(int startY, int targetY, long duration) {
            this.startY = startY;
            this.targetY = targetY;
            // Copies the outer interpolator at construction time; smoothScrollTo creates that
            // interpolator before building the runnable, so it is not null here.
            this.interpolator = PullToRefreshBase.this.interpolator;
            this.duration = duration;
        }

        public void run() {
            // The first run only records the start time and moves nothing; movement begins on the
            // next tick, 10 ms later.
            if (startTime == -1) {
                startTime = System.currentTimeMillis();
            } else {
                // Elapsed time as per-mille of duration, clamped to 0..1000. Example: start -120,
                // target 0, duration 325 and 162 ms elapsed give 498, so t = 0.498; the decelerate
                // curve 1-(1-t)^2 gives about 0.748, deltaY = round(0.748 * -120) = -90, and
                // currentY = -30.
                long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / duration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                float differenceFromStartToFinish = startY - targetY;
                float percentageOfTimeElapsed = normalizedTime / 1000f;
                int deltaY = Math.round(interpolator.getInterpolation(percentageOfTimeElapsed) * differenceFromStartToFinish);
                currentY = (startY - deltaY);
                scrollTo(0, currentY);
            }

            // Keeps reposting until the target is reached, which happens at 1000 per mille where
            // the interpolation covers the full distance, or until cancel clears the flag.
            if (continueRunning && targetY != currentY) {
                PullToRefreshBase.this.postDelayed(this, DELAY_MILLIS);
            }
        }

        /**
         * Stops further repeats and removes any tick already posted; the scroll stays wherever the
         * last tick left it.
         */
        public void cancel() {
            this.continueRunning = false;
            PullToRefreshBase.this.removeCallbacks(this);
        }
    }

    public static interface OnPullDownListener {
        void onPullDown();
    }

    public static interface OnPullUpListener {
        void onPullUp();
    }

    /**
     * Told about each state change together with the direction it belongs to: pull down for the
     * header, pull up for the footer.
     */
    public static interface OnRefreshStateListener<V extends View> {
        void onStateChanged(PullToRefreshBase<V> refreshView, State state, Mode mode);
    }

    public static enum Mode {
        PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH, DISABLED;

        boolean canPullDown() {
            return this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        boolean canPullUp() {
            return this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    /**
     * RESET is at rest. PULL_TO_REFRESH means pulled no further than the loading layout's height,
     * and RELEASE_TO_REFRESH means pulled beyond it. REFRESHING keeps the layout shown until
     * reset.
     */
    public static enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING;
    }

    /**
     * Where the child's content sits, recomputed by the subclass for each touch event; MIDDLE
     * allows no pull.
     */
    public static enum CurrentPositionEnum {
        TOP, BOTTOM, MIDDLE;
    }

    protected final float scrollFactor = 2.0F;
    protected final int defaultPadding = 10;
    protected final int shortDuration = 200;
    protected final int smoothScrollDuration = 325;
    protected final Mode defaultMode = Mode.DISABLED;
    protected final State defaultState = State.RESET;
    protected FlipLoadingLayout headerLayout;
    protected FlipLoadingLayout footerLayout;
    /**
     * Divisor from finger distance to scroll distance: with 2.0, a 240 px drag scrolls 120 px.
     */
    protected float scrollRatio = 2.0F;
    protected int pullThreshold = 10;
    /**
     * Starts DISABLED, so init creates the header and footer but does not attach them until
     * setMode enables a direction.
     */
    protected Mode mode = defaultMode;
    protected State state = defaultState;
    protected CurrentPositionEnum currentPosition;
    /**
     * Padding the view had when it was built; updatePadding uses it to restore the sides that are
     * not hiding a loading layout.
     */
    protected Rect paddingRect;
    /**
     * Y of the last ACTION_DOWN seen in onInterceptTouchEvent; pull distances are measured from
     * it.
     */
    protected float initialTouchY;
    T refreshableView;
    /**
     * Set in onInterceptTouchEvent from the current edge; onTouchEvent only handles a pull whose
     * flag matches.
     */
    boolean pullingDown = false;
    boolean pullingUp = false;
    /**
     * Compared with 3 for a downward drag and 1 for an upward drag; onTouchEvent sets it back to 0
     * when the finger lifts.
     */
    int touchDirection;
    private OnPullDownListener onPullDownListener;
    private OnPullUpListener onPullUpListener;
    private OnRefreshStateListener<T> onRefreshStateListener;
    private Interpolator interpolator;
    private GestureDetector gestureDetector;
    /**
     * Obtained lazily on the first intercepted event and recycled on ACTION_UP in onTouchEvent.
     */
    private VelocityTracker velocityTracker = null;
    /**
     * The running scroll animation; it is cancelled before a new one starts, so two never move the
     * view at once.
     */
    private PullToRefreshBase<T>.SmoothScrollRunnable currentSmoothScroll;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshBase(Context context) {
        super(context);
        init(context);
    }

    public OnRefreshStateListener<T> getOnRefreshStateListener() {
        return onRefreshStateListener;
    }

    public void setOnRefreshStateListener(OnRefreshStateListener<T> onRefreshStateListener) {
        this.onRefreshStateListener = onRefreshStateListener;
    }

    public final float getScrollRatio() {
        return this.scrollRatio;
    }

    public final void setScrollRatio(float ratio) {
        this.scrollRatio = ratio;
    }

    public final int getPullThreshold() {
        return this.pullThreshold;
    }

    public final void setPullThreshold(int threshold) {
        this.pullThreshold = threshold;
    }

    public final Mode getMode() {
        return this.mode;
    }

    /**
     * Rebuilds and re-adds the loading layouts and the padding for the new mode, so callers must
     * use this rather than writing the field.
     */
    public final void setMode(Mode mode) {
        this.mode = mode;
        updateLoadingLayouts(getContext());
    }

    public final State getState() {
        return this.state;
    }

    /**
     * Only stores the value; unlike the internal state setters, it neither updates the loading
     * layouts nor notifies the listener.
     */
    public final void setState(State state) {
        this.state = state;
    }

    public final FlipLoadingLayout getHeaderLayout() {
        return this.headerLayout == null ? null : this.headerLayout;
    }

    public final int getHeaderHeight() {
        return this.headerLayout == null ? 0 : this.headerLayout.height;
    }

    public final FlipLoadingLayout getFooterLayout() {
        return this.footerLayout == null ? null : this.footerLayout;
    }

    public final int getFooterHeight() {
        return this.footerLayout == null ? 0 : this.footerLayout.height;
    }

    /**
     * Subclasses report whether their child is scrolled to its top, to its bottom, or neither.
     */
    protected abstract CurrentPositionEnum getCurrentPosition();

    /**
     * Refreshes currentPosition before every event, so the interception and touch handling below
     * act on where the child is now; the gesture detector sees the event before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 获取当前位置
        currentPosition = getCurrentPosition();
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                switch (currentPosition) {
                    // At the top only a downward pull can start. The event is intercepted when the
                    // drag direction is down, the finger moves down, and it moves faster
                    // vertically than horizontally, so sideways swipes stay with the child.
                    case TOP:
                        pullingDown = true;
                        pullingUp = false;
                        // Velocity in pixels per millisecond, capped at 100; positive y means the
                        // finger is moving down.
                        velocityTracker.computeCurrentVelocity(1, 100);
                        if (touchDirection == 3 && velocityTracker.getYVelocity() > 0) {
                            // 滑动方向向下，且移动速度大于0
                            result = Math.abs(velocityTracker.getYVelocity()) > Math
                                    .abs(velocityTracker.getXVelocity()) ? true : false;
                        }
                        break;
                    // Mirror of the TOP case for an upward drag at the bottom, where the y
                    // velocity is negative.
                    case BOTTOM:
                        pullingUp = true;
                        pullingDown = false;
                        velocityTracker.computeCurrentVelocity(1, 100);
                        if (touchDirection == 1 && velocityTracker.getYVelocity() < 0) {
                            // 滑动方向向上，且移动速度小于0
                            result = Math.abs(velocityTracker.getYVelocity()) > Math
                                    .abs(velocityTracker.getXVelocity()) ? true : false;
                        }
                        break;
                    // Clearing both flags makes any later move in onTouchEvent fall through to
                    // reset.
                    case MIDDLE:
                        pullingDown = false;
                        pullingUp = false;
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Always consumes the event. On lift, a gesture pulled past the loading layout's height starts
     * the matching refresh, and anything shorter scrolls back. While REFRESHING, lifts and moves
     * are ignored so the loading layout stays shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                touchDirection = 0;
                // Ends the tracker for this gesture; onInterceptTouchEvent obtains a new one on
                // the next event.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                if (state != State.REFRESHING) {
                    switch (state) {
                        case RELEASE_TO_REFRESH:
                            // A header refresh needs the mode to allow pulling down and the child
                            // to be at its top; a footer refresh needs the same at the bottom.
                            if (mode.canPullDown() && currentPosition == CurrentPositionEnum.TOP) {
                                pullDownRefresh();
                            } else if (mode.canPullUp() && currentPosition == CurrentPositionEnum.BOTTOM) {
                                pullUpRefresh();
                            }
                            break;
                        case PULL_TO_REFRESH:
                            reset();
                            break;
                        case RESET:
                            reset();
                            break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move that is not a valid pull for the current edge, mode and direction scrolls
                // back and clears the state.
                if (state != State.REFRESHING) {
                    if (touchDirection == 3 && mode.canPullDown() && pullingDown) {
                        handlePullDown(event);
                    } else if (touchDirection == 1 && mode.canPullUp() && pullingUp) {
                        handlePullUp(event);
                    } else {
                        reset();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Does nothing without a listener. Otherwise it marks the top as the active edge so
     * setRefreshingState shows the header, then calls the listener once the state is already
     * REFRESHING.
     */
    public final void pullDownRefresh() {
        if (this.onPullDownListener != null) {
            currentPosition = CurrentPositionEnum.TOP;
            refreshInternal();
            this.onPullDownListener.onPullDown();
        }
    }

    /**
     * Same as pullDownRefresh, for the footer and onPullUpListener.
     */
    public final void pullUpRefresh() {
        if (this.onPullUpListener != null) {
            currentPosition = CurrentPositionEnum.BOTTOM;
            refreshInternal();
            this.onPullUpListener.onPullUp();
        }
    }

    /**
     * Sets the header text and then scrolls back to rest, which also ends any refresh.
     */
    public final void setLoadingLabel(CharSequence label) {
        setHeaderLabel(label);
        resetScroll();
    }

    public final void resetScroll() {
        reset();
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setHeaderBackground(int color) {
        headerLayout.setBackgroundColor(color);
    }

    /**
     * Turns finger travel since initialTouchY into a scroll offset and updates the state. Taking
     * the min with 0 keeps only downward travel: moving from y 100 to 340 gives -240, which
     * divided by 2 gives -120. With a header 100 px high, that exceeds the height and moves the
     * state to release-to-refresh.
     */
    protected void handlePullDown(MotionEvent event) {
        final int historySize = event.getHistorySize();
        if (historySize == 0) {
            int newScrollValue = Math.round(Math.min(initialTouchY - event.getY(), 0) / scrollRatio);

            if (state != State.PULL_TO_REFRESH && headerLayout.height >= Math.abs(newScrollValue)) {
                setPullingState();
            } else if (state == State.PULL_TO_REFRESH && headerLayout.height < Math.abs(newScrollValue)) {
                setReleaseToRefreshState();
            }
            scrollTo(0, newScrollValue);
        } else {
            // When several moves arrive batched in one event, each historical sample is applied in
            // order, so the states are passed through as the finger went.
            for (int i = 0; i < historySize; i++) {
                int newScrollValue = Math.round(Math.min(initialTouchY - event.getHistoricalY(i), 0) / scrollRatio);

                if (state != State.PULL_TO_REFRESH && headerLayout.height >= Math.abs(newScrollValue)) {
                    setPullingState();
                } else if (state == State.PULL_TO_REFRESH && headerLayout.height < Math.abs(newScrollValue)) {
                    setReleaseToRefreshState();
                }

                scrollTo(0, newScrollValue);
            }
        }
    }

    /**
     * Mirror of handlePullDown for the footer: taking the max with 0 keeps only upward travel,
     * giving a positive scroll that brings the footer up from below.
     */
    protected void handlePullUp(MotionEvent event) {
        final int historySize = event.getHistorySize();
        if (historySize == 0) {
            int newScrollValue = Math.round(Math.max(initialTouchY - event.getY(), 0) / scrollRatio);

            if (state != State.PULL_TO_REFRESH && footerLayout.height >= Math.abs(newScrollValue)) {
                setPullingState();
            } else if (state == State.PULL_TO_REFRESH && footerLayout.height < Math.abs(newScrollValue)) {
                setReleaseToRefreshState();
            }
            scrollTo(0, newScrollValue);
        } else {
            for (int i = 0; i < historySize; i++) {
                int newScrollValue = Math.round(Math.max(initialTouchY - event.getHistoricalY(i), 0) / scrollRatio);

                if (state != State.PULL_TO_REFRESH && footerLayout.height >= Math.abs(newScrollValue)) {
                    setPullingState();
                } else if (state == State.PULL_TO_REFRESH && footerLayout.height < Math.abs(newScrollValue)) {
                    setReleaseToRefreshState();
                }

                scrollTo(0, newScrollValue);
            }
        }
    }

    public final void setHeaderLabel(CharSequence label) {
        if (headerLayout != null) {
            headerLayout.setLabel(label);
        }
    }

    public final void setOnPullDownListener(OnPullDownListener listener) {
        this.onPullDownListener = listener;
    }

    public final void setOnPullUpListener(OnPullUpListener listener) {
        this.onPullUpListener = listener;
    }

    protected abstract T createRefreshableView(Context context);

    /**
     * Measures the new layout before calling its init.
     */
    protected FlipLoadingLayout createLoadingLayout(Context context, FlipLoadingLayout.FlipLoadingLayoutMode mode) {
        FlipLoadingLayout layout = new FlipLoadingLayout(context, mode);
        measureView(layout);
        layout.init();
        return layout;
    }

    /**
     * Puts the child in a FrameLayout with zero height and weight 1, so it takes all the vertical
     * space left between header and footer.
     */
    private void wrapRefreshableView(Context context, T refreshableView) {
        FrameLayout refreshableWrapper = new FrameLayout(context);
        refreshableWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        addViewInternal(refreshableWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
    }

    /**
     * Order matters here. The child is built first through the subclass hook, and the header and
     * footer exist before updateLoadingLayouts reads their heights. The original padding is saved
     * before updatePadding overwrites it.
     */
    protected void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        this.refreshableView = createRefreshableView(context);

        wrapRefreshableView(context, this.refreshableView);

        // With the default DISABLED mode these are never attached, but they give later calls
        // non-null layouts to read.
        this.headerLayout = createLoadingLayout(context, FlipLoadingLayout.FlipLoadingLayoutMode.HEADER);
        this.footerLayout = createLoadingLayout(context, FlipLoadingLayout.FlipLoadingLayoutMode.FOOTER);

        this.paddingRect = new Rect();
        this.paddingRect.top = getPaddingTop();
        this.paddingRect.bottom = getPaddingBottom();
        this.paddingRect.left = getPaddingLeft();
        this.paddingRect.right = getPaddingRight();

        updateLoadingLayouts(context);

        // The detector built here is fed every event from dispatchTouchEvent.
        PullGestureDetectorBuilder builder = new PullGestureDetectorBuilder(context, new PullGestureListener(this));
        this.gestureDetector = builder.build();
    }

    /**
     * Measures a view before it is laid out. Width comes from its layout params with no parent
     * limit. Height is exact when a positive size is set; otherwise it is unspecified, so the view
     * reports its natural height.
     */
    protected void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();

        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        int lpHeight = p.height;

        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }

        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Always animates back to scroll 0. Only on a real change does it reset the active edge's
     * layout and set RESET, and the listener hears RESET only when leaving REFRESHING. At MIDDLE
     * no layout is reset, but the state still becomes RESET.
     */
    protected void reset() {
        smoothScrollTo(0, smoothScrollDuration);
        if (state != State.RESET) {
            switch (currentPosition) {
                case TOP:
                    headerLayout.reset();
                    if (state == State.REFRESHING && onRefreshStateListener != null) {
                        onRefreshStateListener.onStateChanged(this, State.RESET, Mode.PULL_DOWN_TO_REFRESH);
                    }
                    break;
                case BOTTOM:
                    footerLayout.reset();
                    if (state == State.REFRESHING && onRefreshStateListener != null) {
                        onRefreshStateListener.onStateChanged(this, State.RESET, Mode.PULL_UP_TO_REFRESH);
                    }
                    break;
            }
            state = State.RESET;
        }
    }

    /**
     * Acts only on a real state change: it updates the active edge's layout and tells the listener
     * with the matching direction. At MIDDLE only the state field changes;
     * setReleaseToRefreshState and setRefreshingState below follow the same pattern.
     */
    protected void setPullingState() {
        if (state != State.PULL_TO_REFRESH) {
            switch (currentPosition) {
                case TOP:
                    headerLayout.pullToRefresh();
                    if (onRefreshStateListener != null) {
                        onRefreshStateListener.onStateChanged(this, State.PULL_TO_REFRESH, Mode.PULL_DOWN_TO_REFRESH);
                    }
                    break;
                case BOTTOM:
                    footerLayout.pullToRefresh();
                    if (onRefreshStateListener != null) {
                        onRefreshStateListener.onStateChanged(this, State.PULL_TO_REFRESH, Mode.PULL_UP_TO_REFRESH);
                    }
                    break;
            }
            state = State.PULL_TO_REFRESH;
        }
    }

    protected void setReleaseToRefreshState() {
        if (state != State.RELEASE_TO_REFRESH) {
            switch (currentPosition) {
                case TOP:
                    headerLayout.releaseToRefresh();
                    if (onRefreshStateListener != null) {
                        onRefreshStateListener.onStateChanged(this, State.RELEASE_TO_REFRESH, Mode.PULL_DOWN_TO_REFRESH);
                    }
                    break;
                case BOTTOM:
                    footerLayout.releaseToRefresh();
                    if (onRefreshStateListener != null) {
                        onRefreshStateListener.onStateChanged(this, State.RELEASE_TO_REFRESH, Mode.PULL_UP_TO_REFRESH);
                    }
                    break;
            }
            state = State.RELEASE_TO_REFRESH;
        }
    }

    /**
     * After any state change, it always scrolls so the whole header (negative offset) or footer
     * (positive offset) is in view, even when already refreshing.
     */
    protected void setRefreshingState() {
        if (state != State.REFRESHING) {
            switch (currentPosition) {
                case TOP:
                    headerLayout.refreshing();
                    if (onRefreshStateListener != null) {
                        onRefreshStateListener.onStateChanged(this, State.REFRESHING, Mode.PULL_DOWN_TO_REFRESH);
                    }
                    break;
                case BOTTOM:
                    footerLayout.refreshing();
                    if (onRefreshStateListener != null) {
                        onRefreshStateListener.onStateChanged(this, State.REFRESHING, Mode.PULL_UP_TO_REFRESH);
                    }
                    break;
            }
            state = State.REFRESHING;
        }
        smoothScrollTo(currentPosition == CurrentPositionEnum.TOP ? -headerLayout.height : footerLayout.height,
                smoothScrollDuration);
    }

    private void refreshInternal() {
        setRefreshingState();
    }

    /**
     * Cancels any running animation first, and starts no new one if the view is already at the
     * target. The decelerate interpolator is created lazily, before the runnable copies it.
     */
    private final void smoothScrollTo(int newScrollValue, long duration) {
        if (this.currentSmoothScroll != null) {
            this.currentSmoothScroll.cancel();
        }

        if (getScrollY() != newScrollValue) {
            if (interpolator == null) {
                interpolator = new DecelerateInterpolator();
            }
            this.currentSmoothScroll = new SmoothScrollRunnable(getScrollY(), newScrollValue, duration);
            post(this.currentSmoothScroll);
        }
    }

    protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    /**
     * Calls LinearLayout.addView directly; index -1 appends at the end.
     */
    protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
        super.addView(child, -1, params);
    }

    /**
     * Detaches the old header and footer if this view holds them, and builds fresh ones only for
     * the directions the mode allows. It puts the header first and the footer last, then reapplies
     * the padding. Layouts for disabled directions stay referenced but detached.
     */
    protected void updateLoadingLayouts(Context context) {
        if (this.headerLayout != null) {
            if (this == this.headerLayout.getParent()) {
                removeView(this.headerLayout);
            }
        }
        if (this.mode.canPullDown()) {
            this.headerLayout = createLoadingLayout(context, FlipLoadingLayout.FlipLoadingLayoutMode.HEADER);
            addViewInternal(this.headerLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (this.footerLayout != null) {
            if (this == this.footerLayout.getParent()) {
                removeView(this.footerLayout);
            }
        }
        if (this.mode.canPullUp()) {
            this.footerLayout = createLoadingLayout(context, FlipLoadingLayout.FlipLoadingLayoutMode.FOOTER);
            addViewInternal(this.footerLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        updatePadding();
    }

    /**
     * Negative padding equal to a loading layout's height hides that layout outside the visible
     * area, and a scroll of the same size reveals it. Example: a 120 px header under
     * PULL_DOWN_TO_REFRESH gets top padding -120, and scrollTo(0, -120) shows it fully.
     */
    private void updatePadding() {
        switch (this.mode) {
            case BOTH:
                setPadding(this.paddingRect.left, -this.headerLayout.height, this.paddingRect.right, -this.footerLayout.height);
                break;
            case PULL_DOWN_TO_REFRESH:
                setPadding(this.paddingRect.left, -this.headerLayout.height, this.paddingRect.right, this.paddingRect.bottom);
                break;
            case PULL_UP_TO_REFRESH:
                setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, -this.footerLayout.height);
                break;
            case DISABLED:
                setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
                break;
        }
    }
}
