/*
 * Advances the pager one page, wrapping to page 0 after the adapter's last page. Each timer tick
 * of AutoViewPager runs it on the pager's handler.
 */
package com.minovex.color.common.widget.banner;

class PageSwitchRunnable implements Runnable {
    AutoViewPager pager;

    @Override
    public void run() {
      if (pager.getAdapter() != null) {
        pager.currentPage = pager.getCurrentItem();
        if (pager.currentPage == pager.getAdapter().getCount() - 1) {
          pager.currentPage = 0;
        } else {
          pager.currentPage++;
        }
        pager.setCurrentItem(pager.currentPage);
      }
    }
}
