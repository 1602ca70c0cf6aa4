package com.prineza.ar.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A home list row: a group header (header = group name, with the group id) or one activity (t).
 */
public class HomeSection extends SectionEntity<AppActivity> {
    private String agId;

    public HomeSection(boolean isHeader, String header, String agId) {
        super(isHeader, header);
        this.agId = agId;
    }

    public HomeSection(AppActivity appActivity) {
        super(appActivity);
    }

    public String getAgId() {
        return agId;
    }

    public String getAgName() {
        return header;
    }
}
