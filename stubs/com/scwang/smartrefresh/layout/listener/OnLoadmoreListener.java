// Stand-in for SmartRefreshLayout 1.0.x (not served here): called when a pull up is released past the footer.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(SmartRefreshLayout refreshLayout);
}
