/*
 * Lays out one content child with a header above it and a footer below it, and turns vertical
 * drags at the content's ends into one offset, mSpinner. That offset translates the content and
 * either moves the header and footer too or clips them to the strip the content uncovers. Touch
 * events pass through tryStartDrag and moveSpinner, where the offset picks the pull state. On
 * release, onRelease either settles at the header or footer height and calls the listener, or
 * slides back to zero. States reach header and footer through setState and notifyState;
 * animateSpinner performs every slide, and finishRefresh or finishLoadmore close running work.
 * Both default creators must be set before the first layout is built, since the constructor calls
 * them.
 */
package cn.jallarix.android.support.widgets.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.jallarix.android.support.widgets.refresh.api.DefaultRefreshFooterCreater;
import cn.jallarix.android.support.widgets.refresh.api.DefaultRefreshHeaderCreater;
import cn.jallarix.android.support.widgets.refresh.api.RefreshFooter;
import cn.jallarix.android.support.widgets.refresh.api.RefreshHeader;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.constant.RefreshState;
import cn.jallarix.android.support.widgets.refresh.constant.SpinnerStyle;
import cn.jallarix.android.support.widgets.refresh.listener.OnLoadmoreListener;
import cn.jallarix.android.support.widgets.refresh.listener.OnRefreshListener;

/**
 * Pull-to-refresh layout around one scrolling content view (a RecyclerView or a scroll view).
 * Pulling the content down at its top past the header height and releasing starts a refresh;
 * pulling it up at its bottom past the footer height starts a load-more. The content is moved by a
 * translation; the header and footer either move with it or stay behind it.
 * <p>
 * The header and footer come from the static default creators, which APP sets at start-up.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /**
     * Shared by all instances and read only in the constructor.
     */
    private static DefaultRefreshHeaderCreater sHeaderCreater;
    private static DefaultRefreshFooterCreater sFooterCreater;

    /** Used by every layout created afterwards. */
    public static void setDefaultRefreshHeaderCreater(@NonNull DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    /** Used by every layout created afterwards. */
    public static void setDefaultRefreshFooterCreater(@NonNull DefaultRefreshFooterCreater creater) {
        sFooterCreater = creater;
    }

    /**
     * The offset moves half as far as the finger: a 200 px drag gives 100 px of offset.
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Length in ms of every slide of the offset.
     */
    private static final int ANIMATION_MS = 250;

    /**
     * Runs the first onRefresh of autoRefresh in a later main-thread message.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;

    private final RefreshHeader mHeader;
    private final RefreshFooter mFooter;
    /**
     * Filled by setPrimaryColorsId while the header creator runs; it stays null if that is never
     * called.
     */
    private int[] mPrimaryColors;

    /**
     * None is the only state from which a new pull or autoRefresh may start.
     */
    private RefreshState mState = RefreshState.None;
    private boolean mEnableLoadmore = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    /**
     * The queued autoRefresh notice still due; it serves as a token, so a stale post does nothing.
     */
    private Runnable mPendingRefresh;

    /** Content offset in px: positive shows the header, negative the footer. */
    private int mSpinner;
    /**
     * The running slide, or null; its callbacks compare it with themselves, so a replaced or
     * cancelled slide does nothing more.
     */
    private ValueAnimator mAnimator;

    /**
     * Offsets are measured from mDragStartY, the finger's y when the drag began, not from the down
     * point, so the slop is not added to the pull.
     */
    private float mDownX, mDownY, mDragStartY;
    /**
     * Offset when the drag began, limited to the drag's side of zero.
     */
    private int mDragStartSpinner;
    /**
     * mDraggingDown fixes the direction for the whole drag and decides which side of zero the
     * offset is clamped to.
     */
    private boolean mDragging, mDraggingDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header goes first, so that the content is drawn over it.
        mHeader = sHeaderCreater.createRefreshHeader(context, this);
        addView(mHeader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooter = sFooterCreater.createRefreshFooter(context, this);
        // The footer is also added before any child from XML, so it too lies under the content.
        addView(mFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The header creator has set the primary colours by now.
        mHeader.setPrimaryColors(mPrimaryColors);
        mFooter.setPrimaryColors(mPrimaryColors);
    }

    // ---------------------------------------------------------------- header, footer, content

    /** The first child that is neither header nor footer. */
    private View contentView() {
        // Content is found by exclusion, and only the first other child is measured, laid out and
        // moved.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader.getView() && child != mFooter.getView()) return child;
        }
        return null;
    }

    /** The measured height, or 60 dp before the first measure. */
    private int height(View v) {
        // A header that is 0 px tall or not yet measured counts as 60 dp, which is 180 px at
        // density 3.
        return v.getMeasuredHeight() > 0 ? v.getMeasuredHeight() : dp(60);
    }

    private int headerHeight() {
        return height(mHeader.getView());
    }

    private int footerHeight() {
        return height(mFooter.getView());
    }

    private int dp(float dp) {
        // Rounds to the nearest px: 60 dp at density 2.625 is 157.5, giving 158.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---------------------------------------------------------------- measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requires a content child; the layout takes its size from the content, and header and
        // footer add nothing to it.
        View content = contentView();
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Header and footer are exactly as wide as the layout and at most as tall.
        int edgeWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int edgeHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        mHeader.getView().measure(edgeWidth, edgeHeight);
        mFooter.getView().measure(edgeWidth, edgeHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = contentView();
        // The content always sits at 0,0; moving it is left to translationY.
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        View header = mHeader.getView();
        int h = header.getMeasuredHeight();
        // A moving header starts just above the top edge, out of view; a FixedBehind one sits at
        // the top, under the content.
        int top = mHeader.getSpinnerStyle() == SpinnerStyle.FixedBehind ? 0 : -h;
        header.layout(0, top, getMeasuredWidth(), top + h);
        View footer = mFooter.getView();
        h = footer.getMeasuredHeight();
        // With a layout 1000 tall and a 150 px footer, a FixedBehind footer sits at 850, inside
        // the layout, and a moving one at 1000, just below it.
        top = getMeasuredHeight() - (mFooter.getSpinnerStyle() == SpinnerStyle.FixedBehind ? h : 0);
        footer.layout(0, top, getMeasuredWidth(), top + h);
        // A refresh started before the first measure holds the header fully open once sizes exist.
        if (!mDragging && mAnimator == null) {
            if (mState == RefreshState.Refreshing) mSpinner = headerHeight();
            else if (mState == RefreshState.Loading) mSpinner = -footerHeight();
        }
        // Reapplied so the clip bounds use the new sizes.
        applySpinner();
    }

    /** Moves content, header and footer to the current spinner offset. */
    private void applySpinner() {
        contentView().setTranslationY(mSpinner);
        applySpinner(mHeader.getView(), mHeader.getSpinnerStyle(), true);
        applySpinner(mFooter.getView(), mFooter.getSpinnerStyle(), false);
    }

    /**
     * The header (top) or footer moves with the content, or stays behind it and shows only the
     * part that the content has uncovered.
     */
    private void applySpinner(View view, SpinnerStyle style, boolean top) {
        // Each edge view is shown only on its own side of zero, so the header never shows during a
        // pull up.
        boolean shown = top ? mSpinner > 0 : mSpinner < 0;
        boolean behind = style == SpinnerStyle.FixedBehind;
        // A FixedBehind view keeps its place and is revealed as the content moves away.
        view.setTranslationY(behind ? 0 : mSpinner);
        view.setVisibility(shown ? VISIBLE : INVISIBLE);
        int h = view.getHeight();
        int open = Math.min(h, Math.abs(mSpinner));
        // A 150 px footer with offset -60 shows its bottom 60 px, rows 90 to 150; a header with
        // offset 60 shows rows 0 to 60.
        view.setClipBounds(behind && shown
                ? new Rect(0, top ? 0 : h - open, view.getWidth(), top ? open : h) : null);
    }

    // ---------------------------------------------------------------- touch

    private boolean canPullDown() {
        // A pull down starts only when idle and the content cannot scroll further up.
        return mState == RefreshState.None && !contentView().canScrollVertically(-1);
    }

    private boolean canPullUp() {
        // A pull up also needs load-more enabled and the content unable to scroll further down.
        return mState == RefreshState.None && mEnableLoadmore && !contentView().canScrollVertically(1);
    }

    /** Starts dragging when the finger has moved vertically past the slop in a pullable way. */
    private boolean tryStartDrag(float x, float y) {
        float dy = y - mDownY;
        // The move must pass the slop and be more vertical than horizontal; with a slop under 20
        // px, a move 20 px down and 30 px sideways is left to the content.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(x - mDownX)) return false;
        boolean down = dy > 0;
        if (down ? !canPullDown() : !canPullUp()) return false;
        // A drag takes over from any slide in progress, starting from wherever the slide left the
        // offset.
        cancelAnimation();
        mDragging = true;
        mDraggingDown = down;
        mDragStartY = y;
        // A header still partly open continues from its offset, but a pull down while the footer
        // shows starts from 0, and the same holds the other way round.
        mDragStartSpinner = down ? Math.max(0, mSpinner) : Math.min(0, mSpinner);
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) tryStartDrag(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        // Returning true once a drag starts sends ACTION_CANCEL to the content and the rest of the
        // gesture to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // Consuming DOWN keeps the gesture coming here when no child took it, so a drag
                // can still start on a move.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Until a drag starts, moves are consumed but change nothing.
                if (!mDragging && !tryStartDrag(ev.getX(), ev.getY())) return true;
                // With a starting offset of 0 and the finger 300 px below the drag start, the
                // offset is 0 + 150 = 150.
                int spinner = mDragStartSpinner + (int) ((ev.getY() - mDragStartY) * DRAG_RATE);
                if (mDraggingDown) {
                    // The offset stays on the drag's side and within three header heights: with a
                    // 150 px header, 600 becomes 450, and moving back past the start stops at 0.
                    spinner = Math.max(0, Math.min(spinner, headerHeight() * 3));
                } else {
                    spinner = Math.min(0, Math.max(spinner, -footerHeight() * 3));
                }
                moveSpinner(spinner);
                return true;
            case MotionEvent.ACTION_UP:
                // An up without a drag, such as a tap, changes nothing.
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A cancelled drag never refreshes, whatever its offset, and slides back.
                    setState(RefreshState.None);
                    animateSpinner(0, null);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        applySpinner();
        // The state follows the offset: with a 150 px header, 149 gives PullDownToRefresh, 150
        // gives ReleaseToRefresh, and 0 gives None.
        if (spinner > 0) {
            setState(spinner >= headerHeight()
                    ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else if (spinner < 0) {
            setState(-spinner >= footerHeight()
                    ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        } else {
            setState(RefreshState.None);
        }
    }

    private void onRelease() {
        // Only a pull past the header or footer height starts work, and the listener is called at
        // once, while the slide to the open height is still running.
        if (mState == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.Refreshing);
            animateSpinner(headerHeight(), null);
            mRefreshListener.onRefresh(this);
        } else if (mState == RefreshState.ReleaseToLoad) {
            setState(RefreshState.Loading);
            animateSpinner(-footerHeight(), null);
            mLoadmoreListener.onLoadmore(this);
        } else {
            setState(RefreshState.None);
            animateSpinner(0, null);
        }
    }

    // ---------------------------------------------------------------- state and animation

    private void setState(RefreshState state) {
        // A repeated state is not passed on, so header and footer see each change once.
        if (mState == state) return;
        mState = state;
        notifyState(state);
    }

    private void notifyState(RefreshState state) {
        // Header and footer both get every state, including those for the other end.
        mHeader.onStateChanged(this, state);
        mFooter.onStateChanged(this, state);
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            // mAnimator is cleared before cancel, so the end callback that cancel fires sees a
            // different animator and skips the end action.
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    /** Slides the content to target; endAction runs only if the slide is not cancelled. */
    private void animateSpinner(int target, final Runnable endAction) {
        cancelAnimation();
        // Already at the target, the end action runs at once, with no animation.
        if (mSpinner == target) {
            if (endAction != null) endAction.run();
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(mSpinner, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mAnimator != animation) return;
                mSpinner = (Integer) animation.getAnimatedValue();
                applySpinner();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator != animation) return;
                mAnimator = null;
                if (endAction != null) endAction.run();
            }
        });
        mAnimator = animator;
        animator.start();
    }

    /**
     * Ends a refresh or load-more that is running: shows its finished state while the content
     * slides back, then the idle state.
     */
    private void finish(RefreshState running, RefreshState finished) {
        if (mState != running) return;
        // The state becomes None at once, so a new pull may start during the slide back.
        mState = RefreshState.None;
        // notifyState is called directly: header and footer show the finished state although
        // mState is already None.
        notifyState(finished);
        animateSpinner(0, new Runnable() {
            @Override
            public void run() {
                // The idle notice is skipped if the state has left None by the time the slide
                // ends.
                if (mState == RefreshState.None) notifyState(RefreshState.None);
            }
        });
    }

    // ---------------------------------------------------------------- RefreshLayout

    /** Called by the header creator, while the layout is being built. */
    @Override
    public RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId) {
        // Resource ids become colour values; an empty list gives an empty array.
        mPrimaryColors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            mPrimaryColors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        // Turning it off stops new pulls up, while a load that is already running goes on.
        mEnableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        // A pull in progress, a running refresh or a running load makes this return false.
        if (mState != RefreshState.None) return false;
        mDragging = false;
        setState(RefreshState.Refreshing);
        // Before the first measure, headerHeight gives 60 dp; once no slide runs, onLayout sets
        // the measured height.
        animateSpinner(headerHeight(), null);
        final Runnable notify = new Runnable() {
            @Override
            public void run() {
                // Not when this refresh has already finished, or a later one has started.
                if (mPendingRefresh != this) return;
                mPendingRefresh = null;
                if (mState == RefreshState.Refreshing) mRefreshListener.onRefresh(SmartRefreshLayout.this);
            }
        };
        mPendingRefresh = notify;
        // The listener runs in a later message on the main thread, after autoRefresh has returned
        // true.
        mMainHandler.post(notify);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // Clearing the token stops a queued autoRefresh notice from calling onRefresh.
        mPendingRefresh = null;
        finish(RefreshState.Refreshing, RefreshState.RefreshFinish);
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        // Does nothing unless a load-more is running.
        finish(RefreshState.Loading, RefreshState.LoadFinish);
        return this;
    }

    /** Nothing ever sets the footer's no-more-data state, so there is none to clear. */
    @Override
    public RefreshLayout resetNoMoreData() {
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return mState == RefreshState.Loading;
    }
}
