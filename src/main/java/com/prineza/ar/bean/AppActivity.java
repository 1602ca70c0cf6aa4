/*
 * Serializable data holder for one activity entry, filled by Gson from JSON whose keys often
 * differ from the field names, for example "activeId" into activityId and "programaId" into
 * groupId. Four fields without annotations (isDownload, isLoading, isUpdate, progress) carry
 * download state, and Gson would bind them only to keys equal to their field names. Integer JSON
 * flags are exposed as booleans that test for exactly 1, and two helpers compare the type strings
 * with fixed codes. The three constructors each fill a different subset of fields and leave the
 * rest at Java defaults.
 */
package com.prineza.ar.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppActivity implements Serializable {
    /**
     * Exposed through getaId and setaId, not getActivityId.
     */
    @SerializedName("activeId")
    private String activityId;
    @SerializedName("programaId")
    private String groupId;
    @SerializedName("name")
    private String activityName;
    @SerializedName("activityType")
    private String activityType;
    /**
     * A string code; isScan treats "1" as a scan entry.
     */
    @SerializedName("type")
    private String scanType;
    @SerializedName("androidPackageName")
    private String packageName;
    @SerializedName("androidUrl")
    private String downUrl;
    @SerializedName("descript")
    private String descript;
    /**
     * Kept as the raw JSON int; isPreload() is true only for 1, so 0, 2 or a missing key all read
     * as false.
     */
    @SerializedName("isPreload")
    private int isPreload;
    @SerializedName("isTop")
    private int isTop;
    @SerializedName("normalUrl")
    private String detailBg;
    /**
     * A missing "scanValue" key leaves it at 0.
     */
    @SerializedName("scanValue")
    private int scanValue;
    @SerializedName("smallUrl")
    private String summaryBg;
    @SerializedName("version")
    private String activityVersion;
    @SerializedName("androidFileSize")
    private String fileSize;

    @SerializedName("scanImg")
    private String scanImg;

    /**
     * Not set by any constructor; it is filled only by Gson or its setter.
     */
    @SerializedName("identifyId")
    private int identifyId;

    @SerializedName("identifyName")
    private String identifyName;

    /**
     * Not annotated and not among the JSON-mapped group; they start false and 0 until set through
     * the setters or the full constructor.
     */
    private boolean isDownload;
    private boolean isLoading;
    private boolean isUpdate;
    private int progress;


    /**
     * No-argument form for building an empty object and filling it through setters or Gson.
     */
    public AppActivity() {
    }

    /**
     * Fills every mapped field except scanImg, identifyId and identifyName, plus the four
     * download-state values.
     */
    public AppActivity(String activityId, String groupId, String activityName, String activityType,
                       String scanType, String packageName, String downUrl, String descript, int
                               isPreload, int isTop, String detailBg, int scanValue, String summaryBg, String activityVersion, String fileSize, boolean isDownload, boolean isLoading, boolean isUpdate, int progress) {
        this.activityId = activityId;
        this.groupId = groupId;
        this.activityName = activityName;
        this.activityType = activityType;
        this.scanType = scanType;
        this.packageName = packageName;
        this.downUrl = downUrl;
        this.descript = descript;
        this.isPreload = isPreload;
        this.isTop = isTop;
        this.detailBg = detailBg;
        this.scanValue = scanValue;
        this.summaryBg = summaryBg;
        this.activityVersion = activityVersion;
        this.fileSize = fileSize;
        this.isDownload = isDownload;
        this.isLoading = isLoading;
        this.isUpdate = isUpdate;
        this.progress = progress;
    }

    /**
     * Leaves groupId, packageName, downUrl, version, fileSize, isPreload and isTop at null or 0;
     * scanType is set even though it is not in the same position as in the full constructor.
     */
    public AppActivity(String activityId, String activityName, String activityType, String scanType,
                       String descript, String detailBg, String summaryBg, String scanImg, int scanValue) {
        this.activityId = activityId;
        this.activityName = activityName;
        this.activityType = activityType;
        this.descript = descript;
        this.detailBg = detailBg;
        this.scanType = scanType;
        this.summaryBg = summaryBg;
        this.scanValue = scanValue;
        this.scanImg = scanImg;
    }

    /**
     * Only the id is set, so isNormal and isScan throw NullPointerException on such an object
     * until their type fields are set.
     */
    public AppActivity(String activityId) {
        this.activityId = activityId;
    }

    public String getaId() {
        return activityId;
    }

    public void setaId(String activityId) {
        this.activityId = activityId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getaName() {
        return activityName;
    }

    public void setaName(String activityName) {
        this.activityName = activityName;
    }

    public String getaType() {
        return activityType;
    }

    public void setaType(String activityType) {
        this.activityType = activityType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    /**
     * For example, isPreload 1 gives true and 0 gives false.
     */
    public boolean isPreload() {
        return isPreload == 1;
    }

    public void setIsPreload(int isPreload) {
        this.isPreload = isPreload;
    }

    /**
     * Same rule as isPreload: true only when the stored int is 1.
     */
    public boolean isTop() {
        return isTop == 1;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getDetailBg() {
        return detailBg;
    }

    public void setDetailBg(String detailBg) {
        this.detailBg = detailBg;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public int getScanValue() {
        return scanValue;
    }

    public void setScanValue(int scanValue) {
        this.scanValue = scanValue;
    }

    public String getSummaryBg() {
        return summaryBg;
    }

    public void setSummaryBg(String summaryBg) {
        this.summaryBg = summaryBg;
    }

    public String getaVersion() {
        return activityVersion;
    }

    public void setaVersion(String activityVersion) {
        this.activityVersion = activityVersion;
    }

    /**
     * Accessors for the unannotated download state, which Gson fills only from keys named exactly
     * like the fields.
     */
    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stored as given; no range check is applied.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * True only for the string "0"; a null activityType throws NullPointerException because equals
     * is called on the field.
     */
    public boolean isNormal(){
        return activityType.equals("0");
    }

    /**
     * True only for "1"; a null scanType throws as in isNormal.
     */
    public boolean isScan(){
        return scanType.equals("1");
    }

    public int getIdentifyId() {
        return identifyId;
    }

    public void setIdentifyId(int identifyId) {
        this.identifyId = identifyId;
    }

    public String getIdentifyName() {
        return identifyName;
    }

    public void setIdentifyName(String identifyName) {
        this.identifyName = identifyName;
    }

    public String getScanImg() {
        return scanImg;
    }

    public void setScanImg(String scanImg) {
        this.scanImg = scanImg;
    }
}
