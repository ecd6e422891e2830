/*
 * Holds an AutoViewPager that fills the layout, plus an optional row of indicator dots. While
 * attached to a window it is registered on the default EventBus. A BannerEvent whose position
 * equals currentPosition starts auto scroll, and any other position stops it. The pager drives the
 * dots through updateIndicator.
 */
package com.minovex.color.common.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minovex.color.R;
import com.minovex.color.common.event.BannerEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BannerLayout extends RelativeLayout {


  private AutoViewPager viewPager;
  private LinearLayout indicatorContainer;
  private int currentPosition;


  public PagerAdapter getAdapter() {
    if (viewPager != null) {
      return viewPager.getAdapter();
    }
    return null;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onResumeBannerEvent(BannerEvent bannerEvent) {
    // The event is delivered on the main thread, so the pager's timer is started or stopped from
    // there.
    if (bannerEvent.position == currentPosition) {
      viewPager.startAutoScroll();
    } else {
      viewPager.stopAutoScroll();
    }
  }


  public void updateIndicator(int realPosition) {
    if (indicatorContainer != null) {
      int childCount = indicatorContainer.getChildCount();
      // The dot whose index equals realPosition gets the selected drawable and all others the
      // normal one. Every child must be an ImageView, and a position past the last dot leaves none
      // selected.
      for (int i = 0; i < childCount; i++) {
        ImageView child = (ImageView) indicatorContainer.getChildAt(i);
        if (i == realPosition) {
          child.setBackgroundResource(R.drawable.auto_vp_white_point_selected);
        } else {
          child.setBackgroundResource(R.drawable.auto_vp_white_point_normal);
        }
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration is paired with onDetachedFromWindow, so events arrive only while the banner is
    // on screen.
    EventBus.getDefault().register(this);
  }


  public AutoViewPager getViewPager() {
    return viewPager;
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBus.getDefault().unregister(this);
  }

  public BannerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The pager is created without attributes and added at full width and height, so the layout
    // always contains it.
    viewPager = new AutoViewPager(context, null);
    addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

}
