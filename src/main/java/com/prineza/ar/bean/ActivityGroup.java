package com.prineza.ar.bean;

import java.util.List;

/**
 * A home group with its activities (an empty list when it has none).
 */
public class ActivityGroup {
    private String agId;
    private String agName;
    private List<AppActivity> homeActivities;

    public String getAgId() {
        return agId;
    }

    public String getAgName() {
        return agName;
    }

    public List<AppActivity> getHomeActivities() {
        return homeActivities;
    }
}
