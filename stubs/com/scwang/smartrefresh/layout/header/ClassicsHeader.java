// Stand-in for SmartRefreshLayout 1.0.x (not served here): a text header with a spinner for pull to refresh.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsHeader extends ClassicsView<ClassicsHeader> implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context, new String[]{"下拉刷新", "释放立即刷新", "正在刷新…", "刷新完成", "刷新失败"});
    }
}
