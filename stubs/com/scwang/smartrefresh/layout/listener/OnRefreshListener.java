// Stand-in for SmartRefreshLayout 1.0.x (not served here): called when a pull down is released past the header.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface OnRefreshListener {
    void onRefresh(SmartRefreshLayout refreshLayout);
}
