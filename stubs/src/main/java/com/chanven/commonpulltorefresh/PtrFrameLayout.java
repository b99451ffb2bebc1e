// A stand-in for the chanven CommonPullToRefresh library, written for this project.
package com.chanven.commonpulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one content view (from the layout). Dragging the content down from its top by more than
 * the header's height, or autoRefresh, starts a refresh: the content moves down to show a
 * spinner until refreshComplete(). When the content is a list and load-more is on, reaching its
 * last row asks the LoadMoreHandler for more, once until loadMoreComplete().
 */
public class PtrFrameLayout extends FrameLayout {

    public interface LoadMoreHandler {
        void loadMore();
    }

    private static final int HEADER_DP = 56;

    private ProgressBar header;
    private View content;
    private PtrHandler ptrHandler;
    private LoadMoreHandler loadMoreHandler;
    private boolean refreshing;
    private boolean pulling;
    private boolean loadMoreEnable;
    private boolean loadingMore;
    private int touchSlop;
    private float downX;
    private float downY;

    public PtrFrameLayout(Context context) {
        super(context);
        init();
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        header = new ProgressBar(getContext());
        header.setIndeterminate(true);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(HEADER_DP),
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                content = getChildAt(i);
            }
        }
        if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (loadMoreEnable && !loadingMore && loadMoreHandler != null && total > 0
                            && first + visible >= total) {
                        loadingMore = true;
                        loadMoreHandler.loadMore();
                    }
                }
            });
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setLoadMoreHandler(LoadMoreHandler handler) {
        loadMoreHandler = handler;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    /** Ends a load-more; with hasMore false the list asks for no more. */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        loadMoreEnable = hasMore;
    }

    /** Starts a refresh without a pull; showHeader shows the spinner while it runs. */
    public void autoRefresh(boolean showHeader) {
        if (!refreshing) {
            beginRefresh(showHeader);
        }
    }

    public void refreshComplete() {
        refreshing = false;
        moveContent(0);
    }

    private void beginRefresh(boolean showHeader) {
        refreshing = true;
        moveContent(showHeader ? dp(HEADER_DP) : 0);
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    private void moveContent(float y) {
        if (content != null) {
            content.setTranslationY(y);
        }
        header.setVisibility(y > 0 ? VISIBLE : GONE);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    // A downward drag is taken from the content when the handler allows a refresh.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = e.getX();
            downY = e.getY();
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = e.getY() - downY;
            pulling = !refreshing && ptrHandler != null && content != null && dy > touchSlop
                    && dy > Math.abs(e.getX() - downX)
                    && ptrHandler.checkCanDoRefresh(this, content, header);
            return pulling;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!pulling) {
            return false;
        }
        // The content follows half the finger's way down.
        float pull = Math.max(0, (e.getY() - downY) / 2);
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            moveContent(pull);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pulling = false;
            if (e.getActionMasked() == MotionEvent.ACTION_UP && pull >= dp(HEADER_DP)) {
                beginRefresh(true);
            } else {
                moveContent(0);
            }
            break;
        }
        return true;
    }
}
