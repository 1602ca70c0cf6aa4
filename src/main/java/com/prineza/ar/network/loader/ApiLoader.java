/*
 * Sends each API request by building a parameter map, passing it to the matching ApiService call,
 * and handing the resulting observable with the caller's BaseObserver to
 * RetrofitClient.toSubscribe. Most methods route their parameters through getParams, which adds a
 * millisecond time stamp and a myKey signature built by HMACSHA1 over all parameters. Other
 * methods forward the caller's map as it is. getParamsHasToken builds on getParams for maps that
 * carry a token. Every request method uses the one ApiService proxy held by each loader.
 */
package com.prineza.ar.network.loader;

import android.content.Context;

import com.prineza.ar.bean.ActivityGroup;
import com.prineza.ar.bean.AppActivity;
import com.prineza.ar.bean.AppInfo;
import com.prineza.ar.bean.ArAct;
import com.prineza.ar.bean.CBanner;
import com.prineza.ar.bean.FBMessage;
import com.prineza.ar.bean.GQActivity;
import com.prineza.ar.bean.Model;
import com.prineza.ar.bean.ModelCategory;
import com.prineza.ar.bean.UserInfo;
import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.RetrofitClient;
import com.prineza.ar.network.service.ApiService;
import com.prineza.ar.util.HMACSHA1;
import com.prineza.ar.util.RSAUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ApiLoader {

    public ApiLoader() {
    }

    /**
     * Set by the field initializer when an ApiLoader is constructed, so it is ready before any
     * request method runs. The proxy comes from RetrofitClient.getInstance().
     */
    private ApiService apiService = RetrofitClient.getInstance().create(ApiService.class);

    /* 设备注册assessToken */
    public void registerVisitor(BaseObserver<List<UserInfo>> observer,
                                String macAddress) {
        // The device MAC address is sent under the key "username", so the signed map holds
        // username, time and myKey.
        RetrofitClient.toSubscribe(apiService.registerVisitor(getParams(null, "username", macAddress)), observer);
    }


    /** ====================================== 用户接口区域 ======================================*/

    /**
     * 用户登录
     */
    public void loginBySMS(BaseObserver<List<UserInfo>> observer,
                           Map<String, Object> params) {
        RetrofitClient.toSubscribe(apiService.loginBySMS(getParams(params, null, null)), observer);
    }

    /* 通过token 登录 */
    public void loginByToken(BaseObserver<List<UserInfo>> observer,
                             Map<String, Object> params) {
        // Unlike loginBySMS, the caller's map is sent without passing through getParams, so no
        // time or myKey is added here.
        RetrofitClient.toSubscribe(apiService.loginByToken(params), observer);
    }

    /**
     * 微信登录
     */
    public void loginByWeChat(BaseObserver<List<UserInfo>> observer,
                              Map<String, Object> params) {
        RetrofitClient.toSubscribe(apiService.loginByWeChat(getParams(params, null, null)), observer);
    }

    /**
     * qq 登录
     */
    public void loginByQQ(BaseObserver<List<UserInfo>> observer,
                          Map<String, Object> params) {
        RetrofitClient.toSubscribe(apiService.loginByQQ(getParams(params, null, null)), observer);
    }


    /**
     * ======================================  活动首页数据接口区域 ====================================
     *
     * 获取首页活动列表
     */
    public void getHomeActivityList(BaseObserver<List<ActivityGroup>> observer) {
        // Even with no parameters, the request still carries a time stamp and the myKey signed
        // over it.
        RetrofitClient.toSubscribe(apiService.getHomeActivityList(getParams(null, null, null)), observer);
    }


    /**
     * 获取Banner 列表数据
     */
    public void getBannerList(BaseObserver<List<CBanner>> observer) {
        RetrofitClient.toSubscribe(apiService.getBannerList(getParams(null, null, null)), observer);
    }

    /**
     * =========================================  模型数据接口 ========================================
     */

    /**
     * 获取分类字典列表
     */
    public void getDictList(BaseObserver<List<ModelCategory>> observer) {
        RetrofitClient.toSubscribe(apiService.getDictList(getParams(null, null, null)), observer);
    }

    /**
     * 获取模型列表
     */
    public void getModelList(BaseObserver<List<Model>> observer,
                             Map<String, Object> params) {
        RetrofitClient.toSubscribe(apiService.getModelList(getParams(params, null, null)), observer);
    }

    /**
     * 模型收藏
     */
    public void doModelCollectOrCancel(BaseObserver<List<Boolean>> observer,
                                       Map<String, Object> params) {

        // The caller's map is forwarded directly, as in getCollectModelList and the settings calls
        // below that take a map without getParams.
        RetrofitClient.toSubscribe(apiService.doModelCollectOrCancel(params), observer);
    }

    /**
     * 获取模型收藏列表
     */
    public void getCollectModelList(BaseObserver<List<Model>> observer,
                                    Map<String, Object> params) {
        RetrofitClient.toSubscribe(apiService.getCollectModelList(params), observer);
    }

    /**
     * =================================== 二维码接口区域 ==========================================
     *
     * @param qrCodeValue: 二维码值
     */
    public void getQrCodeInfo(BaseObserver<List<ArAct>> observer,
                              String qrCodeValue) {
        // The scanned value is signed under "qrcode". If qrCodeValue is null, the key is left out
        // and only time and myKey are sent.
        RetrofitClient.toSubscribe(apiService.getQrCodeInfo(getParams(null, "qrcode",qrCodeValue)), observer);
    }


    /* =====================================  系统配置接口区域  ===================================*/
    /* 检查App是否有更新 */
    public void checkAppUpdate(BaseObserver<List<AppInfo>> observer) {
        // appKey is a fixed value, so from one update check to the next the signed content differs
        // only in time.
        RetrofitClient.toSubscribe(apiService.checkAppUpdate(getParams(null, "appKey","linkon.android")), observer);
    }


    /* ==================================== 活动及扫描二维码接口区域 ================================*/

    /**
     * 获取活动详情
     */
    public void getActivityInfo(BaseObserver<List<AppActivity>> observer,
                                String activityId) {
        RetrofitClient.toSubscribe(apiService.getActivityInfo(getParams(null, "activityId", activityId)), observer);
    }

    /**
     * 获取团体活动子活动列表
     */
    public void getActivityByGroupId(BaseObserver<List<AppActivity>> observer,
                                     String programId, int pageSize, int pageIndex) {
        Map<String, Object> map = getParams(null, "programid", programId);
        // pageIndex and pageSize are added after getParams has computed myKey. The signature
        // therefore covers only programid and time, not the paging values.
        map.put("pageIndex", pageIndex);
        map.put("pageSize", pageSize);
        RetrofitClient.toSubscribe(apiService.getActivityByGroupId(map), observer);
    }

    /**
     * 扫描活动二维码得到活动信息
     */
    public void getQrInfo(BaseObserver<List<GQActivity>> observer, String qrCode) {
        RetrofitClient.toSubscribe(apiService.getQrInfo(getParams(null, "qrcode", qrCode)), observer);
    }

    /* =================================== 设置操作接口区域 ======================================*/

    /* 注册发送验证码 ，参数有{@param: {phone}} */
    public void getRegisterVerCode(BaseObserver<List<Boolean>> observer,
                                   String phone) {
        RetrofitClient.toSubscribe(apiService.getRegisterVerCode(getParams(null, "phone", phone)), observer);
    }

    /* 获取更改手机长号码验证码 */
    public void getChangePhoneVerCode(BaseObserver<List<String>> observer,
                                      Map<String, Object> map) {
        RetrofitClient.toSubscribe(apiService.getChangePhoneVerCode(map), observer);
    }

    /**
     * 修改呢称
     */
    public void changeNickName(BaseObserver<List<Boolean>> observer,
                               Map<String, Object> params) {
        RetrofitClient.toSubscribe(apiService.changeNickName(params), observer);
    }

    /**
     * 用户注销
     */
    public void signOut(BaseObserver<List<Boolean>> observer,
                        Map<String, Object> params) {
        RetrofitClient.toSubscribe(apiService.signOut(params), observer);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(BaseObserver<List<UserInfo>> observer,
                            Map<String, Object> params) {
        RetrofitClient.toSubscribe(apiService.getUserInfo(params), observer);
    }


    /**
     * 修改手机号
     */
    public void changePhone(BaseObserver<List<UserInfo>> observer,
                            Map<String, Object> params) {
        RetrofitClient.toSubscribe(apiService.changePhone(params), observer);
    }

    /**
     * 绑定手机号
     */
    public void bindPhone(BaseObserver<List<UserInfo>> observer,
                          Map<String, Object> params) {
        RetrofitClient.toSubscribe(apiService.bindPhone(params), observer);
    }

    /**
     * 拍照接口
     */
    public void graphicPhoto(BaseObserver<List<List<Double>>> observer,
                                          Map<String, RequestBody> map,
                                          RequestBody type,
                                          MultipartBody.Part file) {
        // The multipart parts go out as the caller built them, with no signed parameters added.
        RetrofitClient.toSubscribe(apiService.graphicPhoto(map, type, file), observer);
    }

    /**
     * =================================== 数据获取接口区域 =========================================
     */

    /**
     * 获取未读信息数据
     */
    public void getNoReadNumber(BaseObserver<List<Integer>> observer,
                                String id) {
        // The id is sent under the key "memberId".
        RetrofitClient.toSubscribe(apiService.getNoReadNumber(getParams(null, "memberId", id)), observer);
    }

    /**
     * 上传建议
     */
    public void uploadOpinion(BaseObserver<List<Boolean>> observer,
                              Map<String, Object> params) {
        // getParams writes time into the caller's map before signing, so the caller sees that
        // entry afterwards.
        RetrofitClient.toSubscribe(apiService.uploadOpinion(getParams(params, null, null)), observer);
    }

    /* 获取粉笔信息 */
    public void getFBMessage(BaseObserver<List<FBMessage>> observer,
                             String memberId) {
        RetrofitClient.toSubscribe(apiService.getFBMessage(getParams(null, "memberId", memberId)), observer);
    }

    /**
     * 设置推送模型动态
     */
    public void setMDS(BaseObserver<List<Boolean>> observer, Map<String, Object> map) {
        // Each push-setting call signs the caller's map the same way. Because time is written into
        // that map, reusing one map for several calls overwrites the earlier time.
        RetrofitClient.toSubscribe(apiService.setMDS(getParams(map, null, null)), observer);
    }

    //设置广告推送
    public void setADS(BaseObserver<List<Boolean>> observer, Map<String, Object> map) {
        RetrofitClient.toSubscribe(apiService.setADS(getParams(map, null, null)), observer);
    }

    //设置评论推送
    public void setCM(BaseObserver<List<Boolean>> observer, Map<String, Object> map) {
        RetrofitClient.toSubscribe(apiService.setCM(getParams(map, null, null)), observer);
    }

    //设置加入推送
    public void setAJoin(BaseObserver<List<Boolean>> observer, Map<String, Object> map) {
        RetrofitClient.toSubscribe(apiService.setAJoin(getParams(map, null, null)), observer);
    }



    /* 拼接参数 {rsa + 其他参数} */
    public static Map<String, Object> getParamsHasToken(Context context,
                                                        Map<String, Object> params,
                                                        String key,
                                                        String value) {
        // Signing happens before the token is replaced. myKey is therefore computed over the plain
        // token, while the request carries the RSAUtils.getRSAText result in its place.
        Map<String, Object> queryMap = new HashMap<>();
        Map<String, Object> map = getParams(params, key, value);
        // Only a map holding "token" is changed. Its value must be a String, or the cast throws
        // ClassCastException.
        if (map.containsKey("token")) {
            queryMap.put("token", RSAUtils.getRSAText(context, (String) map.get("token")));
            // The plain token is removed before putAll; otherwise putAll would overwrite the
            // converted value already stored in queryMap.
            map.remove("token");
        }
        queryMap.putAll(map);
        return queryMap;
    }

    /* 参数拼接 */
    public static Map<String, Object> getParams(Map<String, Object> params,
                                                String key,
                                                String value) {
        // A null params is replaced by a fresh map. A non-null map is written into directly, so
        // the caller's own map gains the time entry and any key/value pair.
        if (params == null) {
            params = new HashMap<>();
        }
        // The pair is added only when both key and value are non-null; otherwise the call signs
        // whatever params already holds.
        if (key != null && value != null)
            params.put(key, value);

        Map<String, Object> postParams = new HashMap<>();
        // time is added before hashing, so every signature covers the moment of the call. For
        // example, {qrcode=abc, time=now} is turned into dataString, then genHMAC turns that into
        // myKey.
        params.put("time", System.currentTimeMillis());
        String dataString = HMACSHA1.getSHA1String(params);
        String signature = HMACSHA1.genHMAC(dataString);
        // myKey is stored first and params are copied after it, so a params entry named "myKey"
        // would replace the signature.
        postParams.put("myKey", signature);
        postParams.putAll(params);

        // The result is a new map holding myKey plus every signed entry. Anything added to it
        // later, as in getActivityByGroupId, lies outside the signature.
        return postParams;
    }

}
