package cn.jallarix.android.support.widgets.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import cn.jallarix.android.support.widgets.refresh.api.DefaultRefreshFooterCreater;
import cn.jallarix.android.support.widgets.refresh.api.DefaultRefreshHeaderCreater;
import cn.jallarix.android.support.widgets.refresh.api.RefreshFooter;
import cn.jallarix.android.support.widgets.refresh.api.RefreshHeader;
import cn.jallarix.android.support.widgets.refresh.api.RefreshLayout;
import cn.jallarix.android.support.widgets.refresh.constant.RefreshState;
import cn.jallarix.android.support.widgets.refresh.constant.SpinnerStyle;
import cn.jallarix.android.support.widgets.refresh.footer.ClassicsFooter;
import cn.jallarix.android.support.widgets.refresh.header.ClassicsHeader;
import cn.jallarix.android.support.widgets.refresh.listener.OnLoadmoreListener;
import cn.jallarix.android.support.widgets.refresh.listener.OnRefreshListener;

/**
 * Pull-to-refresh layout around one content view (a RecyclerView, a scroll view, or a group
 * holding one). Pulling the content down at its top past the header height and releasing starts a
 * refresh; pulling it up at its bottom past the footer height starts a load-more. The content is
 * moved by a translation; the header and footer either move with it or stay behind it.
 * <p>
 * The header and footer come from the static default creators (or classic ones); a header or
 * footer view put in the layout's XML is used instead.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static DefaultRefreshHeaderCreater sHeaderCreater;
    private static DefaultRefreshFooterCreater sFooterCreater;

    /** Used by every layout created afterwards that has no header of its own. */
    public static void setDefaultRefreshHeaderCreater(@NonNull DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    /** Used by every layout created afterwards that has no footer of its own. */
    public static void setDefaultRefreshFooterCreater(@NonNull DefaultRefreshFooterCreater creater) {
        sFooterCreater = creater;
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_MS = 250;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;

    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private int[] mPrimaryColors;

    private RefreshState mState = RefreshState.None;
    private boolean mEnableLoadmore = true;
    private boolean mLoadmoreFinished;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private Runnable mPendingRefresh;

    /** Content offset in px: positive shows the header, negative the footer. */
    private int mSpinner;
    private ValueAnimator mAnimator;

    private float mDownX, mDownY, mDragStartY;
    private int mDragStartSpinner;
    private boolean mDragging, mDraggingDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---------------------------------------------------------------- header, footer, content

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureHeaderFooter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureHeaderFooter();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    /** Takes a header or footer from the XML children, else asks the default creators. */
    private void ensureHeaderFooter() {
        if (mHeader != null && mFooter != null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mHeader == null && child instanceof RefreshHeader) {
                mHeader = (RefreshHeader) child;
                applyColors();
            } else if (mFooter == null && child instanceof RefreshFooter) {
                mFooter = (RefreshFooter) child;
                applyColors();
            }
        }
        if (mHeader == null) {
            RefreshHeader header = sHeaderCreater != null
                    ? sHeaderCreater.createRefreshHeader(getContext(), this)
                    : new ClassicsHeader(getContext());
            mHeader = header;
            addView(header.getView(), 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            applyColors();
        }
        if (mFooter == null) {
            RefreshFooter footer = sFooterCreater != null
                    ? sFooterCreater.createRefreshFooter(getContext(), this)
                    : new ClassicsFooter(getContext());
            mFooter = footer;
            addView(footer.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            applyColors();
        }
        mFooter.setLoadmoreFinished(mLoadmoreFinished);
        applySpinner();
    }

    private View headerView() {
        return mHeader == null ? null : mHeader.getView();
    }

    private View footerView() {
        return mFooter == null ? null : mFooter.getView();
    }

    /** The first child that is neither header nor footer. */
    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView() && child != footerView()) return child;
        }
        return null;
    }

    private int headerHeight() {
        View v = headerView();
        return v != null && v.getMeasuredHeight() > 0 ? v.getMeasuredHeight() : dp(60);
    }

    private int footerHeight() {
        View v = footerView();
        return v != null && v.getMeasuredHeight() > 0 ? v.getMeasuredHeight() : dp(60);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---------------------------------------------------------------- measure and layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureHeaderFooter();
        int width = 0, height = 0;
        View content = contentView();
        if (content != null && content.getVisibility() != GONE) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width = content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        width = resolveSize(Math.max(width + getPaddingLeft() + getPaddingRight(),
                getSuggestedMinimumWidth()), widthMeasureSpec);
        height = resolveSize(Math.max(height + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int innerWidth = MeasureSpec.makeMeasureSpec(
                Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int innerHeight = MeasureSpec.makeMeasureSpec(
                Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);
        for (View v : new View[]{headerView(), footerView()}) {
            if (v == null) continue;
            LayoutParams lp = v.getLayoutParams();
            int hSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : innerHeight;
            v.measure(innerWidth, hSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        View content = contentView();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin, ct = top + lp.topMargin;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
        View header = headerView();
        if (header != null) {
            int h = header.getMeasuredHeight();
            int ht = mHeader.getSpinnerStyle() == SpinnerStyle.FixedBehind ? top : top - h;
            header.layout(left, ht, left + header.getMeasuredWidth(), ht + h);
        }
        View footer = footerView();
        if (footer != null) {
            int h = footer.getMeasuredHeight();
            int ft = mFooter.getSpinnerStyle() == SpinnerStyle.FixedBehind ? bottom - h : bottom;
            footer.layout(left, ft, left + footer.getMeasuredWidth(), ft + h);
        }
        // A refresh started before the first measure holds the header fully open once sizes exist.
        if (!mDragging && mAnimator == null) {
            if (mState == RefreshState.Refreshing) mSpinner = headerHeight();
            else if (mState == RefreshState.Loading) mSpinner = -footerHeight();
        }
        applySpinner();
    }

    /** Moves content, header and footer to the current spinner offset. */
    private void applySpinner() {
        View content = contentView();
        if (content != null) content.setTranslationY(mSpinner);
        View header = headerView();
        if (header != null) {
            boolean behind = mHeader.getSpinnerStyle() == SpinnerStyle.FixedBehind;
            header.setTranslationY(behind ? 0 : mSpinner);
            header.setVisibility(mSpinner > 0 ? VISIBLE : INVISIBLE);
            if (behind && mSpinner > 0) {
                header.setClipBounds(new Rect(0, 0, header.getWidth(), mSpinner));
            } else {
                header.setClipBounds(null);
            }
        }
        View footer = footerView();
        if (footer != null) {
            boolean behind = mFooter.getSpinnerStyle() == SpinnerStyle.FixedBehind;
            footer.setTranslationY(behind ? 0 : mSpinner);
            footer.setVisibility(mSpinner < 0 ? VISIBLE : INVISIBLE);
            if (behind && mSpinner < 0) {
                int h = footer.getHeight();
                footer.setClipBounds(new Rect(0, Math.max(0, h + mSpinner), footer.getWidth(), h));
            } else {
                footer.setClipBounds(null);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams
                ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    // ---------------------------------------------------------------- touch

    /** The view that scrolls: the content itself or the first visible scrolling view inside. */
    private View scrollingTarget(View view) {
        if (view instanceof ScrollingView || view instanceof AbsListView
                || view instanceof ScrollView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != VISIBLE) continue;
                View target = scrollingTarget(child);
                if (target != null) return target;
            }
        }
        return null;
    }

    private boolean contentCanScroll(int direction) {
        View content = contentView();
        if (content == null) return false;
        View target = scrollingTarget(content);
        return (target != null ? target : content).canScrollVertically(direction);
    }

    private boolean canPullDown() {
        return mState == RefreshState.None && mHeader != null && !contentCanScroll(-1);
    }

    private boolean canPullUp() {
        return mState == RefreshState.None && mEnableLoadmore && mFooter != null
                && !contentCanScroll(1);
    }

    /** Starts dragging when the finger has moved vertically past the slop in a pullable way. */
    private boolean tryStartDrag(float x, float y) {
        float dy = y - mDownY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(x - mDownX)) return false;
        boolean down = dy > 0;
        if (down ? !canPullDown() : !canPullUp()) return false;
        cancelAnimation();
        mDragging = true;
        mDraggingDown = down;
        mDragStartY = y;
        mDragStartSpinner = down ? Math.max(0, mSpinner) : Math.min(0, mSpinner);
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || contentView() == null) return false;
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
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && !tryStartDrag(ev.getX(), ev.getY())) return true;
                int spinner = mDragStartSpinner + (int) ((ev.getY() - mDragStartY) * DRAG_RATE);
                if (mDraggingDown) {
                    spinner = Math.max(0, Math.min(spinner, headerHeight() * 3));
                } else {
                    spinner = Math.min(0, Math.max(spinner, -footerHeight() * 3));
                }
                moveSpinner(spinner);
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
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
        if (mState == RefreshState.ReleaseToRefresh && mRefreshListener != null) {
            setState(RefreshState.Refreshing);
            animateSpinner(headerHeight(), null);
            mRefreshListener.onRefresh(this);
        } else if (mState == RefreshState.ReleaseToLoad && !mLoadmoreFinished
                && mLoadmoreListener != null) {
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
        if (mState == state) return;
        mState = state;
        notifyState(state);
    }

    private void notifyState(RefreshState state) {
        if (mHeader != null) mHeader.onStateChanged(this, state);
        if (mFooter != null) mFooter.onStateChanged(this, state);
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    /** Slides the content to target; endAction runs only if the slide is not cancelled. */
    private void animateSpinner(int target, final Runnable endAction) {
        cancelAnimation();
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

    // ---------------------------------------------------------------- RefreshLayout

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        return setPrimaryColors(colors);
    }

    /** Background (first) and text (second) colours for header and footer. */
    public RefreshLayout setPrimaryColors(@ColorInt int... colors) {
        mPrimaryColors = colors;
        applyColors();
        return this;
    }

    private void applyColors() {
        if (mPrimaryColors == null) return;
        if (mHeader != null) mHeader.setPrimaryColors(mPrimaryColors);
        if (mFooter != null) mFooter.setPrimaryColors(mPrimaryColors);
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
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
        if (mState != RefreshState.None) return false;
        ensureHeaderFooter();
        mDragging = false;
        setState(RefreshState.Refreshing);
        animateSpinner(headerHeight(), null);
        final Runnable notify = new Runnable() {
            @Override
            public void run() {
                if (mPendingRefresh != this) return;
                mPendingRefresh = null;
                if (mState != RefreshState.Refreshing) return;
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                } else {
                    finishRefresh();
                }
            }
        };
        mPendingRefresh = notify;
        // The view's handler exists only while attached; otherwise the main looper runs it.
        Handler handler = getHandler();
        (handler != null ? handler : mMainHandler).post(notify);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (mState != RefreshState.Refreshing) return this;
        mPendingRefresh = null;
        mState = RefreshState.None;
        if (mHeader != null) mHeader.onStateChanged(this, RefreshState.RefreshFinish);
        animateSpinner(0, new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.None) notifyState(RefreshState.None);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        if (mState != RefreshState.Loading) return this;
        mState = RefreshState.None;
        if (mFooter != null) mFooter.onStateChanged(this, RefreshState.LoadFinish);
        animateSpinner(0, new Runnable() {
            @Override
            public void run() {
                if (mState == RefreshState.None) notifyState(RefreshState.None);
            }
        });
        return this;
    }

    @Override
    public RefreshLayout setLoadmoreFinished(boolean finished) {
        mLoadmoreFinished = finished;
        if (mFooter != null) mFooter.setLoadmoreFinished(finished);
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        return setLoadmoreFinished(false);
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
