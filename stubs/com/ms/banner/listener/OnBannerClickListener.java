// Stand-in for com.ms.banner (not served here): told which page (0 to count - 1) was tapped.
package com.ms.banner.listener;

public interface OnBannerClickListener {
    void onBannerClick(int position);
}
