package cn.milalia.core.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import cn.milalia.core.biz.ErrorLogger;
import cn.milalia.core.gui.layouts.SrecProgressDialog;

import com.mob.MobSDK;
import com.mob.tools.utils.BitmapHelper;
import com.mob.tools.utils.ResHelper;

/**
 * UI显示辅助类
 */
public class UiHelper {

    /**
     * Filled on the first scaled call as {shorter side, longer side} and kept afterwards. A null
     * result is not kept, so the lookup is tried again on the next call.
     */
    private static int[] screenSize;

    private static int[] getScreenSize() {
        WindowManager wm = null;
        try {
            wm = (WindowManager) MobSDK.getContext().getSystemService(Context.WINDOW_SERVICE);
        } catch(Throwable t) {
            ErrorLogger.getLog().w(t);
        }
        // Null when the window service cannot be obtained; scaleDp then falls back to dipToPx.
        if(wm == null)return null;
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dmMetrics = new DisplayMetrics();
        display.getMetrics(dmMetrics);
        return new int[] {dmMetrics.widthPixels, dmMetrics.heightPixels};
    }

    private final static float SCALE_RATIO = 2.75f;

    /**
     * Scale size of {@code dp}
     *
     * First:<br/>
     *      use {@link #screenSize}, which sorted by width first. <br/>
     *      vertical: width is 1080; <br/>
     *      Landscape: width is 1920.<br/>
     * Second:<br/>
     *      if {@link #screenSize} is null, scale use
     *      {@link ResHelper#dipToPx(Context, int)} <br/>
     *      design:<br/>
     *      vertical:width: 1080 x height: 1920. <br/>
     *      Landscape:<br/>
     *      Height: 1080 x Width: 1920. <br/>
     *
     * @param dp png design-size of unit dp.
     * @param scale whether to scale by the screen size
     * @return Int, final size.
     */
    public static int scaleDp(int dp, boolean scale){
        if(scale) {
            if(screenSize == null) {
                screenSize = getScreenSize();
                // Sorted so that index 0 is the short side, whatever the orientation at the first
                // call.
                if(screenSize != null && screenSize[0] > screenSize[1]) { // 按宽高排序
                    int temp = screenSize[0];
                    screenSize[0] = screenSize[1];
                    screenSize[1] = temp;
                }
            }
            if(screenSize == null) return ResHelper.dipToPx(MobSDK.getContext(), dp);
            int width = 1080;
            int oSize = screenSize[0];
            // Landscape measures the long side against a design width of 1920, instead of the
            // short side against 1080.
            if(OrientationActivity.LANDSCAPE == OrientationActivity.getOrientation()) {
                //横屏
                width = 1920;
                oSize = screenSize[1];
            }
            // Gives 2.75 px per design dp at the design width, rounded half up. For example, dp 10
            // on a portrait screen 1080 wide gives 10 * 2.75 * 1080 / 1080 + 0.5 = 28.
            return (int) ((dp * SCALE_RATIO * oSize / width) + 0.5f);
        } else {
            return ResHelper.dipToPx(MobSDK.getContext(), dp);
        }
    }

    /**
     *  {@link #scaleDp(int dp, boolean scale)}
     *
     * @param dp png design-size of unit dp.
     * @return scaled size
     */
    public static int scaleDp(int dp) {
        return scaleDp(dp, true);
    }

    /** 模糊背景以适配录屏 */
    public static BitmapDrawable blurBackground(Bitmap bitmap) {
        // A srec_community_custom_bg resource that decodes replaces the passed bitmap entirely.
        int defBgLogo = ResHelper.getBitmapRes(MobSDK.getContext(), "srec_community_custom_bg");
        if (defBgLogo > 0) {
            Bitmap bmp = null;
            try {
                bmp = BitmapFactory.decodeResource(MobSDK.getContext().getResources(), defBgLogo);
            } catch (Throwable t) {
                ErrorLogger.getLog().w(t);
            }
            if (bmp != null && !bmp.isRecycled()) {
                bitmap = bmp;
            }
        }

        if(bitmap == null || bitmap.isRecycled())return null;
        try {
            // 计算图片的宽高，并裁剪成屏幕比例
            int[] imageSize = new int[]{bitmap.getWidth(), bitmap.getHeight()};
            // 屏幕参数
            int[] displaySize = new int[]{
                    MobSDK.getContext().getResources().getDisplayMetrics().widthPixels,
                    MobSDK.getContext().getResources().getDisplayMetrics().heightPixels};

            // 是否图片与屏幕比例一致，如不一致需要裁剪
            int sih = imageSize[0] * displaySize[1] / displaySize[0];
            // sih is the height the image width would need at the screen's aspect. A 1000x1000
            // image on a 1080x1920 screen gives sih 1777, so the image is too wide: siw is 562,
            // and 219 px are cut from each side. Integer division drops fractions.
            if(sih != imageSize[1]){
                // 裁剪图片为屏幕比例
                int[] cuts = new int[]{0, 0, 0, 0}; // 左上右下

                if(sih < imageSize[1]){
                    // 原图太高
                    cuts[1] = (imageSize[1] - sih) / 2;
                    cuts[3] = cuts[1];
                }else{
                    // 原图太宽
                    int siw = imageSize[1] * displaySize[0] / displaySize[1];
                    cuts[0] = (imageSize[0] - siw) / 2;
                    cuts[2] = cuts[0];
                }

                // 裁剪
                bitmap = BitmapHelper.cropBitmap(bitmap, cuts[0], cuts[1], cuts[2], cuts[3]);
            }

            // An all-black image returns null, the same result as having no image.
            if(BitmapHelper.isBlackBitmap(bitmap)){
                // 默认背景检测出来为一张纯黑的图，则使用默认背景
                return null;
            }

            // 模糊处理
            bitmap = BitmapHelper.blur(bitmap,10,4);

            // 选择一层遮罩去除色差
            Canvas canvas = new Canvas(bitmap);
            // The mask is black with only its alpha set, so it darkens bright backgrounds.
            canvas.drawColor(UiHelper.calcMaskAlpha(bitmap));
            return new BitmapDrawable(MobSDK.getContext().getResources(), bitmap);
        } catch(Throwable t){
            ErrorLogger.getLog().w(t);
        }
        return null;
    }

    /**
     * 计算遮罩灰度
     * @param bm 已模糊的背景图
     * @return 遮罩颜色（仅含透明度）
     */
    private static int calcMaskAlpha(Bitmap bm){

        // 获取平均像素度值
        int wid = bm.getWidth();
        int hei = bm.getHeight();
        final int pxcount = wid * hei;
        int[] rgbArray = new int[pxcount];
        bm.getPixels(rgbArray, 0, wid, 0, 0, wid, hei);

        // 每隔4个像素取样累加
        final long quarterMaxRgb = 4194303L;
        // 4194303 is 0xFFFFFF / 4 rounded down, matching the quarter of pixels sampled, so rgbSum
        // / maxSum is near 0 for black and near 1 for white. long keeps both totals from overflowing
        // int.
        final long maxSum = quarterMaxRgb * pxcount;
        long rgbSum = 0;
        for(int i = 0; i < rgbArray.length;i += 4){
            int pixel = rgbArray[i];
            // Each sample adds its 24-bit RGB value as a single number, with alpha dropped.
            rgbSum += (0x00FFFFFF & pixel);
        }

        float ret = 1 - (float)rgbSum / (float)maxSum;
        // ret measures darkness, and images darker than half get no mask. An all-white image gives
        // ret near 0 and alpha (0.5 - 0) * 255 = 127.
        if(ret > 0.5f) {
            return 0;
        } else {
            return (int) ((0.5f - ret) * 255.0f) << 24;
        }
    }

    /**
     * 创建进度对话框
     * @param context 上下文
     * @return {@link Dialog}
     */
    public static final Dialog createProgressDialog(Context context) {
        int theme = ResHelper.getStyleRes(context, "srec_common_dialog");
        // Returns null when the srec_common_dialog style is missing.
        if (theme > 0) {
            Dialog dialog = new Dialog(context, theme);
            dialog.setContentView(new SrecProgressDialog(context));
            return dialog;
        }
        return null;
    }

    /** 设置对话框提示内容 */
    public static final void setDialogMessage(Dialog dialog, String message) {
        TextView tvMessage = dialog.findViewById(2);
        // Does nothing when the dialog holds no view with id 2.
        if (tvMessage != null) {
            tvMessage.setText(message);
        }
    }

}
