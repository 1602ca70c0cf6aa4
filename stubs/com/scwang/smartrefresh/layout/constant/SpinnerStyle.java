// Stand-in for SmartRefreshLayout 1.0.x (not served here): how a header or footer moves; Translate slides it in with the content.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
