package com.prineza.ar.bean;

/**
 * A 3D model. url is its zip, unpacked to the model path under pName/version. collect is local
 * state only.
 */
public class Model {
    private String modelId;
    private String modelName;
    private String version;
    private String pName;
    private String smallUrl;
    private String url;
    private transient boolean collect;

    public String getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getVersion() {
        return version;
    }

    public String getpName() {
        return pName;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }
}
