// Stand-in for com.ms.banner (not served here): a FrameLayout holding a support ViewPager whose pages
// come from a HolderCreator, with timed autoplay that wraps from the last page to the first.
package com.ms.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ms.banner.holder.BannerViewHolder;
import com.ms.banner.holder.HolderCreator;
import com.ms.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Autoplay wraps by jumping from the last page straight back to the first without scrolling, since
 * the pager holds exactly one page per item, unlike the library, which pads its pages so that
 * looping scrolls on.
 */
public class Banner extends FrameLayout {

    private final ViewPager viewPager;
    private final List<Object> pages = new ArrayList<>();
    private HolderCreator creator;
    private OnBannerClickListener clickListener;
    private boolean autoPlay;
    private int delayTime = 2000;
    private boolean playing;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                int next = (viewPager.getCurrentItem() + 1) % pages.size();
                viewPager.setCurrentItem(next, next != 0);
            }
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setPages(List<?> data, HolderCreator holderCreator) {
        pages.clear();
        if (data != null) pages.addAll(data);
        creator = holderCreator;
        return this;
    }

    public Banner setOffscreenPageLimit(int limit) {
        viewPager.setOffscreenPageLimit(limit);
        return this;
    }

    /** Style 0, no indicator, is the only style here: the app draws its own dots. */
    public Banner setBannerStyle(int style) {
        return this;
    }

    public Banner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner start() {
        viewPager.setAdapter(new Pages());
        if (autoPlay) startAutoPlay();
        return this;
    }

    public void update(List<?> data) {
        pages.clear();
        if (data != null) pages.addAll(data);
        if (viewPager.getAdapter() != null) viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        if (playing) startAutoPlay();
    }

    public void startAutoPlay() {
        playing = true;
        removeCallbacks(autoPlayTask);
        postDelayed(autoPlayTask, delayTime);
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(autoPlayTask);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BannerViewHolder holder = creator.createViewHolder();
            View view = holder.createView(getContext());
            holder.onBind(getContext(), position, pages.get(position));
            view.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onBannerClick(position);
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
