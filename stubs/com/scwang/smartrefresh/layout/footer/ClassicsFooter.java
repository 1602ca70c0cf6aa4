// Stand-in for SmartRefreshLayout 1.0.x (not served here): a text footer with a spinner for pull to load more.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.ClassicsView;

public class ClassicsFooter extends ClassicsView<ClassicsFooter> implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context, new String[]{"上拉加载更多", "释放立即加载", "正在加载…", "加载完成", "加载失败"});
    }
}
