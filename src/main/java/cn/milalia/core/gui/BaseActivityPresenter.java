/*
 * Base for presenters that drive a host OrientationActivity, using its Activity for the content
 * view and window; subclasses supply init.
 */
package cn.milalia.core.gui;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public abstract class BaseActivityPresenter<FA extends OrientationActivity> {

    protected FA host;
    private Activity activity;

    /**
     * Call this first, because setContentView and getWindow use the cast Activity.
     */
    public void attach(FA proxy) {
        host = proxy;
        activity = (Activity) host.getContext();
    }

    public abstract void init();

    public void setContentView(View layoutView) {
        this.activity.setContentView(layoutView);
    }

    public Window getWindow() {
        return activity.getWindow();
    }

}
