/*
 * ViewPager that advances one page every 3 seconds while paging is enabled. A java.util.Timer runs
 * AutoSlideTask, which posts the shared PageSwitchRunnable to a Handler created with the pager.
 * That way the page change runs on the thread that built the view, not on the timer thread. When
 * paging is disabled, touches are neither intercepted nor handled and startAutoScroll schedules
 * nothing. notifyIndicator forwards page positions to the parent BannerLayout.
 */
package com.minovex.color.common.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

public class AutoViewPager extends ViewPager {


  private PagerHandler handler = new PagerHandler();
  private boolean pagingEnabled;
  private Timer timer;

  public void startAutoScroll() {
    // Cancelling first keeps repeated starts from leaving two timers running. A cancelled Timer
    // cannot be reused, so a new one is created.
    stopAutoScroll();
    if (pagingEnabled) {
      if (timer == null) {
        timer = new Timer();
      }
      // The first page change comes after 3000 ms, then one every 3000 ms.
      timer.schedule(new AutoSlideTask(), 3000, 3000);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    return pagingEnabled && super.onInterceptTouchEvent(ev);
  }

  public void setPagingEnabled(boolean enabled) {
    pagingEnabled = enabled;
  }


  public void notifyIndicator(int position) {
    // The parent must be a BannerLayout, otherwise the cast throws.
    BannerLayout parent = (BannerLayout) getParent();
    parent.updateIndicator(position);

  }

  public void stopAutoScroll() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
  }

  public void restartAutoScroll() {
    startAutoScroll();
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    switch (e.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Touching pauses auto scroll and lifting (or a cancel) restarts it. With paging disabled,
        // the restart schedules nothing.
        stopAutoScroll();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        restartAutoScroll();
        break;
    }
    return pagingEnabled && super.onTouchEvent(e);
  }

  public AutoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    // One PageSwitchRunnable holding this pager is reused for every timer tick.
    PageSwitchRunnable task = new PageSwitchRunnable();
    task.pager = this;
    pageSwitchTask = task;
  }

  private Runnable pageSwitchTask;

  private static final class PagerHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  }

  private class AutoSlideTask extends TimerTask {
    @Override
    public void run() {
      handler.post(pageSwitchTask);
    }
  }

  /**
   * Written by PageSwitchRunnable on each automatic page change.
   */
  int currentPage;

}
