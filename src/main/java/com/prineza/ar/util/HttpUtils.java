/*
 * Reports four app events to the server: joining an activity, finishing an activity download,
 * finishing a model download and calling a model. Each method puts its ids into a fresh HashMap,
 * strips the entries whose value is null, and passes the map to a new ApiLoader together with a
 * new BaseObserver. Nothing is returned to the caller, and the methods share no state.
 */
package com.prineza.ar.util;

import com.prineza.ar.network.BaseObserver;
import com.prineza.ar.network.loader.ApiLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Usage statistics sent to the server; the answers are not used.
 */
public class HttpUtils {

    /* 加入活动 (type: 扫描类型) */
    public static void setAJoin(String activityId, String type, String memberId) {
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", activityId);
        map.put("type", type);
        map.put("memberId", memberId);
        new ApiLoader().setAJoin(new BaseObserver<List<Boolean>>(), withoutNulls(map));
    }

    /* 活动下载完成 */
    public static void setADS(String activityId, String memberId) {
        Map<String, Object> map = new HashMap<>();
        map.put("activityId", activityId);
        map.put("memberId", memberId);
        new ApiLoader().setADS(new BaseObserver<List<Boolean>>(), withoutNulls(map));
    }

    /* 模型下载完成 */
    public static void setDMS(String modelId, String memberId) {
        Map<String, Object> map = new HashMap<>();
        map.put("modelId", modelId);
        map.put("memberId", memberId);
        new ApiLoader().setMDS(new BaseObserver<List<Boolean>>(), withoutNulls(map));
    }

    /* 调用模型 */
    public static void setCM(String modelId, String memberId) {
        Map<String, Object> map = new HashMap<>();
        map.put("modelId", modelId);
        map.put("memberId", memberId);
        new ApiLoader().setCM(new BaseObserver<List<Boolean>>(), withoutNulls(map));
    }

    /* Retrofit 不接受 null 参数 */
    private static Map<String, Object> withoutNulls(Map<String, Object> map) {
        // Removing through the values iterator deletes the whole entry from the backing map, so
        // the map is changed in place and then returned. For example, {activityId=a, type=null,
        // memberId=m} becomes {activityId=a, memberId=m}.
        Iterator<Object> values = map.values().iterator();
        while (values.hasNext()) {
            if (values.next() == null) values.remove();
        }
        return map;
    }
}
