/*
 * Shows a list of Course items as rows with a title, a type tag, a subtitle and a card image. Rows
 * reuse recycled views through a view holder kept in each view's tag. Each time a row is bound, an
 * analytics event is sent with the course id.
 */
package com.minovex.color.ui.course

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.minovex.color.R
import com.minovex.color.model.course.Course
import com.minovex.color.utils.analytics.AnalyticsTracker

class NewContentAdapter(private val context: Context, private val list: List<Course>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: MyViewHolder
        // A new row is inflated only when there is no recycled view. Its child views are then
        // looked up once and stored in the holder, so a recycled row skips findViewById.
        if (convertView == null) {
            holder = MyViewHolder()
            view = LayoutInflater.from(context).inflate(R.layout.list_item_new_content, parent, false)
            holder.tv_title = view.findViewById(R.id.tv_title)
            holder.tv_tag = view.findViewById(R.id.tv_tag)
            holder.tv_des = view.findViewById(R.id.tv_des)
            holder.header = view.findViewById(R.id.header)
            view.tag = holder
        } else {
            holder = convertView.tag as MyViewHolder
            view = convertView
        }

        holder.tv_title.text = list[position].name
        holder.tv_tag.text = list[position].type
        // The subtitle depends on the type text. A "package" shows its session count, a "single"
        // shows the first session's length in minutes, and any other type gets an empty string.
        holder.tv_des.text = when (list[position].type) {
            "package" -> {
                String.format(context.getString(R.string.home_top_packages_subtitle), list[position].sessionCount)
            }

            "single" -> {
                // This reads the first element, so a "single" course with an empty sessionList
                // throws here.
                String.format(context.getString(R.string.home_top_singles_subtitle), list[position].sessionList[0].defaultDurationAtMinutes)
            }

            else -> {
                ""
            }
        }

        Glide.with(context).load(list[position].cardImg).into(holder.header)

        val bundle = Bundle().apply {
            // The key comes from isSingle, not from the type string used above, so the two can
            // disagree.
            putString(if (list[position].isSingle) "singleId" else "packageId", list[position].id)
        }
        // Sent on every bind, so scrolling a row off screen and back sends the event again.
        AnalyticsTracker.trackEventWithBundle("new_content_show_course", bundle)

        return view
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they are not stable if the list changes.
        return position.toLong()
    }

    /**
     * All four fields are set only in the inflate branch of getView. Using a holder made anywhere
     * else would fail on the lateinit fields.
     */
    class MyViewHolder {
        lateinit var tv_title: TextView

        lateinit var tv_tag: TextView

        lateinit var tv_des: TextView

        lateinit var header: ImageView
    }

}
