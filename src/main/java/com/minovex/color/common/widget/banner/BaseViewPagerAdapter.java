/*
 * Base adapter for the endless banner. It reports a huge page count whenever items is non-empty,
 * and as a page-change listener it maps each selected page back to a real item index for the
 * pager's indicator. Subclasses supply items and the page views.
 */
package com.minovex.color.common.widget.banner;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseViewPagerAdapter<T> extends PagerAdapter
    implements ViewPager.OnPageChangeListener {

  private AutoViewPager viewPager;
  protected List<T> items;

  public BaseViewPagerAdapter(AutoViewPager viewPager) {
    this.viewPager = viewPager;
  }

  @Override
  public int getCount() {
    // Whenever items holds at least one item, the count is Integer.MAX_VALUE, so paging never
    // reaches an end.
    return items == null || items.isEmpty() ? 0 : Integer.MAX_VALUE;
  }

  public int getRealCount() {
    // Actual number of items, used to fold page positions back into range.
    return items == null ? 0 : items.size();
  }


  @Override
  public boolean isViewFromObject(View view,
      Object object) {
    // The object kept for each page is the page View itself.
    return (view == object);
  }

  @Override
  public void destroyItem(
      ViewGroup container,
      int position, Object object) {
    // Removes the page's View from the pager when the pager discards that page.
    container.removeView((View) object);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onPageScrolled(
      int position,
      float positionOffset,
      int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // Example: with 3 items, page 7 selects dot 1.
    viewPager.notifyIndicator(position % getRealCount());
  }


}
