package com.prineza.ar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineza.ar.R;

/**
 * The screens' title bar: a left (back) area, a centred title and a right area showing an icon or
 * a text, with an unread dot. Title, icon and text come from the XML attributes centerText,
 * rightIcon and rightText. Clicks on the left area, the right area, the right icon or the right
 * text go to the listener with the clicked view.
 */
public class CustomizeToolbar extends FrameLayout implements View.OnClickListener {

    public interface OnClickListener {
        void onToolbarClick(View v);
    }

    private final TextView centerText;
    private final View rightDot;
    private OnClickListener listener;

    public CustomizeToolbar(Context context) {
        this(context, null);
    }

    public CustomizeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.customize_toolbar, this, true);
        centerText = findViewById(R.id.toolbar_center_tv);
        rightDot = findViewById(R.id.toolbar_right_dot);
        ImageView rightIcon = findViewById(R.id.toolbar_right_iv);
        TextView rightText = findViewById(R.id.toolbar_right_tv);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomizeToolbar);
        centerText.setText(a.getString(R.styleable.CustomizeToolbar_centerText));
        int icon = a.getResourceId(R.styleable.CustomizeToolbar_rightIcon, 0);
        if (icon != 0) {
            rightIcon.setImageResource(icon);
            rightIcon.setVisibility(VISIBLE);
        }
        String text = a.getString(R.styleable.CustomizeToolbar_rightText);
        if (text != null) {
            rightText.setText(text);
            rightText.setVisibility(VISIBLE);
        }
        a.recycle();

        findViewById(R.id.toolbar_left_layout).setOnClickListener(this);
        findViewById(R.id.toolbar_right_layout).setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    public void setCenterText(String text) {
        centerText.setText(text);
    }

    /** Shows or hides the unread dot on the right area. */
    public void showRightRead(boolean show) {
        rightDot.setVisibility(show ? VISIBLE : GONE);
    }

    public void setToolbarListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) listener.onToolbarClick(v);
    }
}
