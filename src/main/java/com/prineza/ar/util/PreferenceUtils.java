/*
 * Keeps the member's data and one-shot flags as key/value pairs in a single private
 * SharedPreferences file. Each accessor opens that file again through getSp, and each setter
 * writes with apply, which updates memory at once and writes to disk in the background. When a key
 * is absent, getters fall back to a default: an empty string for the member strings, false for the
 * register and camera flags, and true for the three hint flags.
 */
package com.prineza.ar.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in member, the one-time Unity hints and the first camera ask, kept in the app's
 * shared preferences.
 */
public class PreferenceUtils {

    /**
     * Renaming the file or any key makes the values stored under the old name unreachable.
     */
    private static final String PREF_NAME = "ar_config";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_NICK = "userNick";
    private static final String KEY_REGISTER = "isRegister";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getUUID(Context context) {
        // With the empty-string default, an unset id and a stored empty string read the same.
        return getSp(context).getString(KEY_UUID, "");
    }

    public static void setUuid(Context context, String uuid) {
        getSp(context).edit().putString(KEY_UUID, uuid).apply();
    }

    public static String getUserToken(Context context) {
        return getSp(context).getString(KEY_TOKEN, "");
    }

    /* null 清除 token */
    public static void setUserToken(Context context, String token) {
        // Passing null to SharedPreferences.Editor.putString removes the key, so getUserToken then
        // returns the empty default.
        getSp(context).edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getUserId(Context context) {
        return getSp(context).getString(KEY_USER_ID, "");
    }

    public static void setUserId(Context context, String userId) {
        getSp(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    public static String getUserNick(Context context) {
        return getSp(context).getString(KEY_USER_NICK, "");
    }

    public static void setUserNick(Context context, String nick) {
        getSp(context).edit().putString(KEY_USER_NICK, nick).apply();
    }

    public static boolean getRegister(Context context) {
        return getSp(context).getBoolean(KEY_REGISTER, false);
    }

    public static void setRegister(Context context, boolean isRegister) {
        getSp(context).edit().putBoolean(KEY_REGISTER, isRegister).apply();
    }

    /* Unity 提示: 显示过一次后由 PromptReceiver 关闭 */
    public static boolean showPrompt(Context context) {
        // The hint flags start true. In this class only setPromptShown changes them, and it only
        // ever writes false.
        return getSp(context).getBoolean("showPrompt", true);
    }

    public static boolean showEX(Context context) {
        return getSp(context).getBoolean("showEX", true);
    }

    public static boolean showScan(Context context) {
        return getSp(context).getBoolean("showScan", true);
    }

    /**
     * Marks a hint as shown; promptName is "showPrompt", "showEX" or "showScan".
     */
    public static void setPromptShown(Context context, String promptName) {
        // promptName is used directly as the key. Any name other than the three read above creates
        // a flag that no getter here reads.
        getSp(context).edit().putBoolean(promptName, false).apply();
    }

    /* 相机权限: 系统提示问过一次后, 理由标志为 false 即不再询问 */
    public static boolean cameraAsked(Context context) {
        // Starts false. setCameraAsked only ever writes true, and nothing in this class clears it.
        return getSp(context).getBoolean("cameraAsked", false);
    }

    public static void setCameraAsked(Context context) {
        getSp(context).edit().putBoolean("cameraAsked", true).apply();
    }
}
