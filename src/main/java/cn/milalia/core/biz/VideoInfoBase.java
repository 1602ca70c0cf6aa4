/*
 * Holds one local video's record: an id fixed at construction, a mutable path, title and
 * description, and a map of extra values that is never null. OnUpdateListener lets other code be
 * told when a record changes or is removed.
 */
package cn.milalia.core.biz;

import java.util.HashMap;

/**
 * 本地视频记录：视频 id、文件路径、标题、描述和附加信息
 */
public class VideoInfoBase {

    /** 记录变化（如上传进度）的监听器 */
    public interface OnUpdateListener {
        void onUpdate(VideoInfoBase item);

        void onRemove(VideoInfoBase item);
    }

    private final long videoId;
    private String filePath;
    private String title;
    private String description;
    /**
     * Starts as an empty map, so getExtraInfo is non-null even before setExtraInfo is called.
     */
    private HashMap<String, Object> extraInfo = new HashMap<String, Object>();

    public VideoInfoBase(long videoId) {
        this.videoId = videoId;
    }

    public long getVideoId() {
        return videoId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Never null: a null argument leaves an empty map. */
    public HashMap<String, Object> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(HashMap<String, Object> extraInfo) {
        // A non-null map is kept by reference, not copied, so later changes the caller makes to it
        // show up here.
        this.extraInfo = extraInfo != null ? extraInfo : new HashMap<String, Object>();
    }
}
