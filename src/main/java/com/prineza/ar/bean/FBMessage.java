package com.prineza.ar.bean;

/**
 * A feedback entry and its answer. createTime and updateTime are ms since the epoch, as text.
 */
public class FBMessage {
    private int fbType;
    private String message;
    private String answer;
    private boolean isRead;
    private boolean isAnswer;
    private String createTime;
    private String updateTime;

    public int getFbType() {
        return fbType;
    }

    public String getMessage() {
        return message;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public boolean getIsAnswer() {
        return isAnswer;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
