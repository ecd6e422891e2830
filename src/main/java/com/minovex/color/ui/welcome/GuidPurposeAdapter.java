/*
 * Turns an array of Course objects into grid cells. Each cell shows an icon, a subtitle colored
 * from parallel arrays by position, and a selected state taken from the course. bindItem sets each
 * cell's height to a third of the screen width minus 40 dp and reports clicks, with their
 * position, to the OnItemClickListener. The adapter keeps the caller's array references, so
 * selection flags the caller changes on the courses appear after the caller notifies the adapter.
 */
package com.minovex.color.ui.welcome;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovex.color.R;
import com.minovex.color.common.data.PeaceConfig;
import com.minovex.color.model.course.Course;
import com.minovex.color.utils.display.DensityUtils;

public class GuidPurposeAdapter extends RecyclerView.Adapter<GuidPurposeAdapter.ItemViewHolder> {

  private Course[] courses;
  private int[] purposeIcons;
  private int[] purposeColors;
  private int screenWidth;
  private Context context;

  private OnItemClickListener listener;

  @Override
  public GuidPurposeAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newItemViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(GuidPurposeAdapter.ItemViewHolder holder, int position) {
    bindItem(holder, position);
  }

  /**
   * purposeIcons and purposeColors are indexed by the same position as courses. Each must be at
   * least as long as courses, or bindItem throws.
   */
  public GuidPurposeAdapter(Context context, int screenWidth, Course[] courses, int[] purposeIcons, int[] purposeColors) {
    this.courses = courses;
    this.purposeIcons = purposeIcons;
    this.purposeColors = purposeColors;

    this.context = context;
    this.screenWidth = screenWidth;
  }

  public ItemViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
    View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guid_purpose, parent, false);
    return new ItemViewHolder(rootView);
  }

  public void bindItem(ItemViewHolder holder, int position) {
    holder.icon.setImageResource(purposeIcons[position]);
    holder.title.setText(PeaceConfig.getGuideSubTitle(context, position));
    // The selected state is set on every bind, both true and false, so a recycled holder never
    // keeps the state of the course it showed before.
    if (courses[position].isSelected()) {
      holder.icon.setSelected(true);
    } else {
      holder.icon.setSelected(false);
    }
    // For example, a 1080 px screen at 3x density gives 1080 − 120 = 960, and 960 / 3 = 320 px of
    // height. Only the height is set here; the width comes from the layout and the grid.
    int width = screenWidth - DensityUtils.dpToPx(context, 40.0F);
    int itemWidth = width / 3;
    ViewGroup.LayoutParams l = holder.rootView.getLayoutParams();
    l.height = itemWidth;
    holder.rootView.setLayoutParams(l);
    holder.title.setTextColor(context.getResources().getColor(purposeColors[position]));

    // The lambda captures the position bound now. It is replaced each time this holder is bound
    // again.
    holder.itemView.setOnClickListener(view -> {
      if (listener != null) {
        listener.onItemClick(view, position);
      }
    });
  }

  @Override
  public int getItemCount() {
    // The item count depends on courses alone, so the icon and color arrays never set how many
    // cells there are.
    return courses.length;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public static class ItemViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView title;
    View rootView;

    public ItemViewHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.img);
      title = itemView.findViewById(R.id.textview);
      rootView = itemView.findViewById(R.id.rootView);
    }
  }

  public interface OnItemClickListener {
    void onItemClick(View view, int position);
  }
}
