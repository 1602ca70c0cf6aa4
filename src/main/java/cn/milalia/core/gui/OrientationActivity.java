/*
 * Page base that applies one process-wide orientation value when created. setOrientation stores it
 * in a static field shared by all instances, and onCreate requests portrait or landscape, then
 * calls the matching subclass hook.
 */
package cn.milalia.core.gui;

import com.mob.tools.FakeActivity;

/**
 * 具有方向处理能力的页面
 * 使用前必须设置此页面横竖屏值
 */

public class OrientationActivity extends FakeActivity {

    private final static int PORTRAIT = 1; // 竖屏
    final static int LANDSCAPE = 2; // 横屏

    private static int orientation = 0;

    /**
     * 设置页面横竖屏值
     * @param _orientation 值
     */
    public static void setOrientation(int _orientation) {
        orientation = _orientation;
    }

    /**
     * 获取页面横竖屏值
     * @return 值
     */
    public static int getOrientation() {
        return orientation;
    }

    @Override
    public void onCreate() {
        // The field starts at 0, so without a prior setOrientation of 1 or 2 no orientation is
        // requested and neither hook runs.
        switch (orientation) {
            case PORTRAIT: {
                requestPortraitOrientation();
                onPortrait();
            } break;
            case LANDSCAPE: {
                requestLandscapeOrientation();
                onLandscape();
            } break;
        }
    }

    @Override
    protected boolean disableScreenCapture() {
        return super.disableScreenCapture();
    }

    /** 设置竖屏时个性化内容，子类重写执行 */
    protected void onPortrait(){}

    /** 设置横屏个性化内容，子类重写执行 */
    protected void onLandscape(){
        // default do nothing
    }

}
