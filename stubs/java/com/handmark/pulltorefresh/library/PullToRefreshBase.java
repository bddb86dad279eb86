// Stand-in for the pull-to-refresh library's PullToRefreshBase: a vertical LinearLayout holding a
// hidden label above a scrolling view. Dragging down at the top of the view, or up at its bottom,
// starts a refresh and tells the OnRefreshListener2; onRefreshComplete ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** Sets the text the label shows while a refresh runs. */
    public class LoadingLayoutProxy {
        public void setLastUpdatedLabel(CharSequence label) {
            mLabel.setText(label);
        }
    }

    /** How far, in dp, a drag must go before it starts a refresh. */
    private static final int PULL_DISTANCE_DP = 40;

    private final TextView mLabel;
    private final T mRefreshableView;
    private final LoadingLayoutProxy mLoadingLayoutProxy = new LoadingLayoutProxy();
    private final int mTouchSlop;
    private final float mPullDistance;

    private OnRefreshListener2<T> mOnRefreshListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;

        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mLabel.setPadding(padding, padding, padding, padding);
        mLabel.setVisibility(GONE);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Builds the scrolling view; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** Ends the running refresh and hides the label. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mLabel.setVisibility(GONE);
    }

    /** For subclasses: call when the last item of the view has just become visible. */
    protected final void notifyLastItemVisible() {
        if (mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (!mRefreshing && Math.abs(dy) > mTouchSlop && canPull(dy)) {
                    // Take the rest of this drag from the scrolling view.
                    mPulling = true;
                    pullTo(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. an empty list.
                mDownY = event.getY();
                mPulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                pullTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                pullTo(event.getY());
                mPulling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                return true;
        }
        return false;
    }

    private boolean canPull(float dy) {
        return dy > 0 ? !mRefreshableView.canScrollVertically(-1)
                : !mRefreshableView.canScrollVertically(1);
    }

    /** Starts a refresh once the drag that reached y has gone far enough where the view can't scroll. */
    private void pullTo(float y) {
        float dy = y - mDownY;
        if (mRefreshing || Math.abs(dy) < mPullDistance || !canPull(dy)) {
            return;
        }
        mRefreshing = true;
        mLabel.setVisibility(VISIBLE);
        if (mOnRefreshListener == null) {
            return;
        }
        if (dy > 0) {
            mOnRefreshListener.onPullDownToRefresh(this);
        } else {
            mOnRefreshListener.onPullUpToRefresh(this);
        }
    }
}
