// Stand-in for com.ms.banner (not served here): makes a fresh BannerViewHolder for each banner page.
package com.ms.banner.holder;

public interface HolderCreator {
    BannerViewHolder createViewHolder();
}
