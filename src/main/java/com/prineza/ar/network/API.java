/*
 * Holds strings only: one absolute base address plus relative endpoint paths for home content,
 * models, activities, members and login, feedback and QR codes. The base ends with a slash and no
 * path begins with one, so a path can follow it directly, as in BASE_URL then "model/list".
 */
package com.prineza.ar.network;

public class API {

    public static final String BASE_URL = "https://api.example/";


    ////////////////////首页
    public static final String BANNERS = "home/adlist";//横幅
    public static final String LOVE_LIST = "model/loveList";//重磅3D
    public static final String DICT_LIST = "app/modelCategory/list";
    public static final String MODEL_LIST = "model/list";//模型字典信息
    public static final String APP_UPDATE = "appdeploy/newest";//App更新
    public static final String LAST_APP_DEPLOY = "setting/getLastAppDeploy";//App更新版本
    public static final String MODEL_EMPLOY = "model/employ";//调用模型
    public static final String MODEL_TOGGLE = "model/toggle";
    public static final String MODEL_SHARE = "model/share";//分享模型
    public static final String HOME_ACTIVITY = "programa/getProgramaAll";//活动
    public static final String GROUP_ACT = "programaActivity/getProgramaByProgramId";
    /**
     * Kept apart from ACTIVITY_DOWN_FINISH, which is activity/downfinish rather than
     * model/downfinish.
     */
    public static final String DOWN_MODEL_FINISH = "model/downfinish";
    public static final String ACTIVITY_JOIN = "activity/join";//加入活动
    public static final String ACTIVITY_INFO = "activity/info";//活动基本信息
    public static final String ACTIVITY_DOWN_FINISH = "activity/downfinish";//活动下载

    ///////////////////用户相关
    public static final String SIGN_OUT = "member/logout";
    public static final String USER_INFO = "member/myself";//个人信息
    public static final String LOGIN_BY_SMS = "member/smsLogin";
    public static final String VISITOR_REGISTER = "member/register4Visitor";
    public static final String GRAPHIC_PHOTO = "member/scanImg";
    public static final String REGISTER_SMS_CODE = "member/registerSmsCode";

    //qq
    public static final String LOGIN_BY_QQ = "member/loginByQQ";


    // 微信
    public static final String LOGIN_BY_WECHAT = "member/loginByWeiXin";
    // 绑定手机
    public static final String BIND_PHONE = "member/bindPhone";
    // 更换手机
    public static final String CHANGE_PHONE = "member/changePhone";
    // 用户设置
    public static final String CHANGE_NICK_NAME = "member/updateNickName";
    // 重置密码
    public static final String RESET_PWD_SMS = "member/forgotPwdSmsCode";

    // 修改头像
    public static final String UPLOAD_HEAD_IMAGE = "member/uploadHeadImg";


    /**
     * Holds the same path as RESET_PWD_SMS, so the two constants name one endpoint.
     */
    public static final String CHANGE_PHONE_SMS = "member/forgotPwdSmsCode";

    //反馈
    public static final String UPLOAD_ADVICE = "advice/newAdvice";//发布反馈
    public static final String ADVICE_NORED = "advice/noRead";
    public static final String USER_FB_MSG = "advice/myAdvice";//反馈信息

    // 二维码解析
    public static final String QR_INFO = "qrcode/describe";//解析二维码
    /**
     * A different path from QR_INFO, though both sit under qrcode/.
     */
    public static final String QRCODE_INFO = "qrcode/info";

}
