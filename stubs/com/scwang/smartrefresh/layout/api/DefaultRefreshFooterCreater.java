// Stand-in for SmartRefreshLayout 1.0.x (not served here): builds the footer of a layout that has none of its own.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface DefaultRefreshFooterCreater {
    RefreshFooter createRefreshFooter(Context context, SmartRefreshLayout layout);
}
