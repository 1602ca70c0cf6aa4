// Stand-in for SmartRefreshLayout 1.0.x (not served here): a FrameLayout around one content view that
// shows a header when the content, scrolled to its top, is pulled down (refresh) and a footer when,
// scrolled to its end, it is pulled up (load more); FrameLayout measures, this class drags and tells.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Moves the content, header and footer straight to each new offset with no animation, unlike the
 * library, which animates the content up to the header or footer height on release and back to
 * rest when done.
 */
public class SmartRefreshLayout extends FrameLayout {

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4, FINISHING = 5;
    private static final long FINISH_DELAY = 300;

    private static DefaultRefreshHeaderCreater sHeaderCreater;
    private static DefaultRefreshFooterCreater sFooterCreater;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private int headerHeight;
    private int footerHeight;
    private int[] primaryColors;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private final int touchSlop;
    private int state = IDLE;
    private float downY;
    private float offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = dp(60);
        footerHeight = dp(60);
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        sFooterCreater = creater;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Height in dp. */
    public void setFooterHeight(int heightDp) {
        footerHeight = dp(heightDp);
        if (footer != null) {
            footer.getView().getLayoutParams().height = footerHeight;
            requestLayout();
        }
    }

    /** Colour resources: the header's and footer's background, then their text. */
    public void setPrimaryColorsId(int... colorIds) {
        primaryColors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            primaryColors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        }
        if (header != null) header.setPrimaryColors(primaryColors);
        if (footer != null) footer.setPrimaryColors(primaryColors);
    }

    public void finishRefresh() {
        finishRefresh(true);
    }

    public void finishRefresh(boolean success) {
        finish(REFRESHING, header, success);
    }

    public void finishLoadmore(boolean success) {
        finish(LOADING, footer, success);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (header != null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) header = (RefreshHeader) child;
            else if (child instanceof RefreshFooter) footer = (RefreshFooter) child;
            else if (content == null) content = child;
        }
        if (header == null) {
            header = sHeaderCreater != null ? sHeaderCreater.createRefreshHeader(getContext(), this)
                    : new ClassicsHeader(getContext());
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        }
        if (footer == null) {
            footer = sFooterCreater != null ? sFooterCreater.createRefreshFooter(getContext(), this)
                    : new ClassicsFooter(getContext());
            addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
        }
        if (primaryColors != null) {
            header.setPrimaryColors(primaryColors);
            footer.setPrimaryColors(primaryColors);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left, height = bottom - top;
        if (header != null) header.getView().layout(0, -headerHeight, width, 0);
        if (footer != null) footer.getView().layout(0, height, width, height + footerHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startDrag(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return content != null && state == IDLE;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (state == IDLE) startDrag(dy);
                if (state == PULL_DOWN) {
                    moveTo(Math.max(0, dy / 2));
                    header.onPulling(offset >= headerHeight);
                } else if (state == PULL_UP) {
                    moveTo(Math.min(0, dy / 2));
                    footer.onPulling(-offset >= footerHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_DOWN && offset >= headerHeight) {
                    start(REFRESHING, headerHeight, header);
                    if (refreshListener != null) refreshListener.onRefresh(this);
                } else if (state == PULL_UP && -offset >= footerHeight) {
                    start(LOADING, -footerHeight, footer);
                    if (loadmoreListener != null) loadmoreListener.onLoadmore(this);
                } else if (state == PULL_DOWN || state == PULL_UP) {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }

    /** Starts a drag when the finger has gone past the slop toward an edge the content can't scroll past. */
    private boolean startDrag(float dy) {
        if (state != IDLE || content == null) return false;
        if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
            state = PULL_DOWN;
            downY += touchSlop;
        } else if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            state = PULL_UP;
            downY -= touchSlop;
        }
        return state != IDLE;
    }

    private void start(int newState, int newOffset, RefreshInternal view) {
        state = newState;
        moveTo(newOffset);
        view.onStarted();
    }

    private void finish(int runningState, RefreshInternal view, boolean success) {
        if (state != runningState) return;
        state = FINISHING;
        view.onFinished(success);
        // The wait before jumping back is a fixed 300 ms here, unlike the library, where the
        // header's or footer's onFinish returns how long to wait.
        postDelayed(this::reset, FINISH_DELAY);
    }

    private void reset() {
        state = IDLE;
        moveTo(0);
        header.onPulling(false);
        footer.onPulling(false);
    }

    private void moveTo(float newOffset) {
        offset = newOffset;
        content.setTranslationY(offset);
        header.getView().setTranslationY(offset);
        footer.getView().setTranslationY(offset);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
