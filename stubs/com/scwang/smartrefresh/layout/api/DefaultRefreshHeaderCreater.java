// Stand-in for SmartRefreshLayout 1.0.x (not served here): builds the header of a layout that has none of its own.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface DefaultRefreshHeaderCreater {
    RefreshHeader createRefreshHeader(Context context, SmartRefreshLayout layout);
}
