/*
 * Serializable data holder bound by Gson to the keys qrcodeId, qrcodeType, descript, normalUrl,
 * smallUrl, scanValue, scanImg and name, each under the same field name, with plain getters and
 * setters. The id and type are exposed as getQId and getQType. The full constructor sets all eight
 * fields, and the empty one leaves them null or 0 for Gson or the setters to fill.
 */
package com.prineza.ar.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GQActivity implements Serializable {
    @SerializedName("qrcodeId")
    private String qrcodeId;
    @SerializedName("qrcodeType")
    private String qrcodeType;
    @SerializedName("descript")
    private String descript;
    @SerializedName("normalUrl")
    private String normalUrl;
    @SerializedName("smallUrl")
    private String smallUrl;
    /**
     * An int, so a missing key gives 0, not null.
     */
    @SerializedName("scanValue")
    private int scanValue;
    @SerializedName("scanImg")
    private String scanImg;
    @SerializedName("name")
    private String name;


    public GQActivity() {
    }

    /**
     * Argument order differs from field order: scanImg and name come before scanValue, which is
     * last.
     */
    public GQActivity(String qrcodeId, String qrcodeType, String descript, String normalUrl,
                       String smallUrl, String scanImg, String name, int scanValue ) {
        this.qrcodeId = qrcodeId;
        this.qrcodeType = qrcodeType;
        this.descript = descript;
        this.normalUrl = normalUrl;
        this.smallUrl = smallUrl;
        this.scanImg = scanImg;
        this.name = name;
        this.scanValue = scanValue;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Named getQId, not getQrcodeId, while the JSON key stays "qrcodeId".
     */
    public String getQId() {
        return qrcodeId;
    }

    public void setQId(String qrcodeId) {
        this.qrcodeId = qrcodeId;
    }

    public String getQType() {
        return qrcodeType;
    }

    public void setQType(String qrcodeType) {
        this.qrcodeType = qrcodeType;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getNormalUrl() {
        return normalUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.normalUrl = normalUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }


    /**
     * Returns 0 when the value was never set.
     */
    public int getScanValue() {
        return scanValue;
    }

    public void setScanValue(int scanValue) {
        this.scanValue = scanValue;
    }

    public String getScanImg() {
        return scanImg;
    }

    public void setScanImg(String scanImg) {
        this.scanImg = scanImg;
    }
}
