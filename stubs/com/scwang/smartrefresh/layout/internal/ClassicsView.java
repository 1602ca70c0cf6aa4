// Stand-in for SmartRefreshLayout 1.0.x (not served here): the text-and-spinner row shared by ClassicsHeader and ClassicsFooter.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Shows only a ProgressBar and one line of text, unlike the library's ClassicsHeader and
 * ClassicsFooter, which also show an arrow, and the header also shows the time of the last update.
 */
public abstract class ClassicsView<T extends ClassicsView<T>> extends LinearLayout {

    private final String[] texts;
    protected final TextView titleView;
    protected final ProgressBar progressView;

    /** texts: pulling, release to start, started, finished, failed. */
    protected ClassicsView(Context context, String[] texts) {
        super(context);
        this.texts = texts;
        setGravity(Gravity.CENTER);
        progressView = new ProgressBar(context);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        addView(progressView, new LayoutParams(size, size));
        progressView.setVisibility(GONE);
        titleView = new TextView(context);
        titleView.setPadding(size / 2, 0, 0, 0);
        titleView.setText(texts[0]);
        addView(titleView);
    }

    /** The row always moves with the content (Translate). */
    @SuppressWarnings("unchecked")
    public T setSpinnerStyle(SpinnerStyle style) {
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setAccentColor(int color) {
        titleView.setTextColor(color);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setPrimaryColor(int color) {
        setBackgroundColor(color);
        return (T) this;
    }

    public View getView() {
        return this;
    }

    /** colors[0] is the background, colors[1] the text. */
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) setPrimaryColor(colors[0]);
        if (colors.length > 1) setAccentColor(colors[1]);
    }

    public void onPulling(boolean releaseToStart) {
        progressView.setVisibility(GONE);
        titleView.setText(texts[releaseToStart ? 1 : 0]);
    }

    public void onStarted() {
        progressView.setVisibility(VISIBLE);
        titleView.setText(texts[2]);
    }

    public void onFinished(boolean success) {
        progressView.setVisibility(GONE);
        titleView.setText(texts[success ? 3 : 4]);
    }
}
