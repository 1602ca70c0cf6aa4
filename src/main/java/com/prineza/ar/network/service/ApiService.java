package com.prineza.ar.network.service;

import com.prineza.ar.bean.ActivityGroup;
import com.prineza.ar.bean.AppActivity;
import com.prineza.ar.bean.AppInfo;
import com.prineza.ar.bean.ArAct;
import com.prineza.ar.bean.CBanner;
import com.prineza.ar.bean.FBMessage;
import com.prineza.ar.bean.GQActivity;
import com.prineza.ar.bean.Model;
import com.prineza.ar.bean.ModelCategory;
import com.prineza.ar.bean.ResponseInfo;
import com.prineza.ar.bean.UserInfo;
import com.prineza.ar.network.API;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * The server's calls: each a form POST of the params ApiLoader builds, answered with the
 * ResponseInfo envelope around a list.
 */
public interface ApiService {

    /* 设备注册 */
    @FormUrlEncoded
    @POST(API.VISITOR_REGISTER)
    Observable<ResponseInfo<List<UserInfo>>> registerVisitor(@FieldMap Map<String, Object> params);

    /* 短信登录 */
    @FormUrlEncoded
    @POST(API.LOGIN_BY_SMS)
    Observable<ResponseInfo<List<UserInfo>>> loginBySMS(@FieldMap Map<String, Object> params);

    /* token 登录 */
    @FormUrlEncoded
    @POST(API.USER_INFO)
    Observable<ResponseInfo<List<UserInfo>>> loginByToken(@FieldMap Map<String, Object> params);

    /* 微信登录 */
    @FormUrlEncoded
    @POST(API.LOGIN_BY_WECHAT)
    Observable<ResponseInfo<List<UserInfo>>> loginByWeChat(@FieldMap Map<String, Object> params);

    /* qq 登录 */
    @FormUrlEncoded
    @POST(API.LOGIN_BY_QQ)
    Observable<ResponseInfo<List<UserInfo>>> loginByQQ(@FieldMap Map<String, Object> params);

    /* 首页活动 */
    @FormUrlEncoded
    @POST(API.HOME_ACTIVITY)
    Observable<ResponseInfo<List<ActivityGroup>>> getHomeActivityList(@FieldMap Map<String, Object> params);

    /* Banner */
    @FormUrlEncoded
    @POST(API.BANNERS)
    Observable<ResponseInfo<List<CBanner>>> getBannerList(@FieldMap Map<String, Object> params);

    /* 模型分类 */
    @FormUrlEncoded
    @POST(API.DICT_LIST)
    Observable<ResponseInfo<List<ModelCategory>>> getDictList(@FieldMap Map<String, Object> params);

    /* 模型列表 */
    @FormUrlEncoded
    @POST(API.MODEL_LIST)
    Observable<ResponseInfo<List<Model>>> getModelList(@FieldMap Map<String, Object> params);

    /* 模型收藏/取消 */
    @FormUrlEncoded
    @POST(API.MODEL_TOGGLE)
    Observable<ResponseInfo<List<Boolean>>> doModelCollectOrCancel(@FieldMap Map<String, Object> params);

    /* 收藏的模型 */
    @FormUrlEncoded
    @POST(API.LOVE_LIST)
    Observable<ResponseInfo<List<Model>>> getCollectModelList(@FieldMap Map<String, Object> params);

    /* 二维码内容 */
    @FormUrlEncoded
    @POST(API.QRCODE_INFO)
    Observable<ResponseInfo<List<ArAct>>> getQrCodeInfo(@FieldMap Map<String, Object> params);

    /* App 更新 */
    @FormUrlEncoded
    @POST(API.APP_UPDATE)
    Observable<ResponseInfo<List<AppInfo>>> checkAppUpdate(@FieldMap Map<String, Object> params);

    /* 活动详情 */
    @FormUrlEncoded
    @POST(API.ACTIVITY_INFO)
    Observable<ResponseInfo<List<AppActivity>>> getActivityInfo(@FieldMap Map<String, Object> params);

    /* 栏目下的活动 */
    @FormUrlEncoded
    @POST(API.GROUP_ACT)
    Observable<ResponseInfo<List<AppActivity>>> getActivityByGroupId(@FieldMap Map<String, Object> params);

    /* 解析二维码 */
    @FormUrlEncoded
    @POST(API.QR_INFO)
    Observable<ResponseInfo<List<GQActivity>>> getQrInfo(@FieldMap Map<String, Object> params);

    /* 注册验证码 */
    @FormUrlEncoded
    @POST(API.REGISTER_SMS_CODE)
    Observable<ResponseInfo<List<Boolean>>> getRegisterVerCode(@FieldMap Map<String, Object> params);

    /* 更换手机验证码 */
    @FormUrlEncoded
    @POST(API.CHANGE_PHONE_SMS)
    Observable<ResponseInfo<List<String>>> getChangePhoneVerCode(@FieldMap Map<String, Object> params);

    /* 修改昵称 */
    @FormUrlEncoded
    @POST(API.CHANGE_NICK_NAME)
    Observable<ResponseInfo<List<Boolean>>> changeNickName(@FieldMap Map<String, Object> params);

    /* 注销 */
    @FormUrlEncoded
    @POST(API.SIGN_OUT)
    Observable<ResponseInfo<List<Boolean>>> signOut(@FieldMap Map<String, Object> params);

    /* 个人信息 */
    @FormUrlEncoded
    @POST(API.USER_INFO)
    Observable<ResponseInfo<List<UserInfo>>> getUserInfo(@FieldMap Map<String, Object> params);

    /* 更换手机 */
    @FormUrlEncoded
    @POST(API.CHANGE_PHONE)
    Observable<ResponseInfo<List<UserInfo>>> changePhone(@FieldMap Map<String, Object> params);

    /* 绑定手机 */
    @FormUrlEncoded
    @POST(API.BIND_PHONE)
    Observable<ResponseInfo<List<UserInfo>>> bindPhone(@FieldMap Map<String, Object> params);

    /* 拍照识别: 文字参数、"type" 和图片文件 */
    @Multipart
    @POST(API.GRAPHIC_PHOTO)
    Observable<ResponseInfo<List<List<Double>>>> graphicPhoto(@PartMap Map<String, RequestBody> map,
                                                              @Part("type") RequestBody type,
                                                              @Part MultipartBody.Part file);

    /* 未读数量 */
    @FormUrlEncoded
    @POST(API.ADVICE_NORED)
    Observable<ResponseInfo<List<Integer>>> getNoReadNumber(@FieldMap Map<String, Object> params);

    /* 发布反馈 */
    @FormUrlEncoded
    @POST(API.UPLOAD_ADVICE)
    Observable<ResponseInfo<List<Boolean>>> uploadOpinion(@FieldMap Map<String, Object> params);

    /* 反馈信息 */
    @FormUrlEncoded
    @POST(API.USER_FB_MSG)
    Observable<ResponseInfo<List<FBMessage>>> getFBMessage(@FieldMap Map<String, Object> params);

    /* 模型下载统计 */
    @FormUrlEncoded
    @POST(API.DOWN_MODEL_FINISH)
    Observable<ResponseInfo<List<Boolean>>> setMDS(@FieldMap Map<String, Object> params);

    /* 活动下载统计 */
    @FormUrlEncoded
    @POST(API.ACTIVITY_DOWN_FINISH)
    Observable<ResponseInfo<List<Boolean>>> setADS(@FieldMap Map<String, Object> params);

    /* 模型调用统计 */
    @FormUrlEncoded
    @POST(API.MODEL_EMPLOY)
    Observable<ResponseInfo<List<Boolean>>> setCM(@FieldMap Map<String, Object> params);

    /* 加入活动统计 */
    @FormUrlEncoded
    @POST(API.ACTIVITY_JOIN)
    Observable<ResponseInfo<List<Boolean>>> setAJoin(@FieldMap Map<String, Object> params);
}
