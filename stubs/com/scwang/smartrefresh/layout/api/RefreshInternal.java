// Stand-in for SmartRefreshLayout 1.0.x (not served here): what SmartRefreshLayout tells its header or footer.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {
    View getView();

    void setPrimaryColors(int... colors);

    /** Pulled, not yet far enough (false) or far enough to start on release (true). */
    void onPulling(boolean releaseToStart);

    void onStarted();

    void onFinished(boolean success);
}
