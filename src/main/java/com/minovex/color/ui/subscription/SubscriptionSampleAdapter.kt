/*
 * Lists sample courses in a RecyclerView, each row inflated from item_subscription_sample. A row
 * shows the course name and a square thumbnail that Glide loads center-cropped, with the course's
 * placeholder drawable. A null courses array gives zero rows. A null entry leaves the name null
 * and passes Glide a null URL.
 */
package com.minovex.color.ui.subscription

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.minovex.color.R
import com.minovex.color.model.course.Course

class SubscriptionSampleAdapter(private val context: Context?, private val courses: Array<out Course?>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as SimpleViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun bindItem(holder: SimpleViewHolder, position: Int) {

        holder.nameView?.text = this.courses?.get(position)?.name



        Glide.with(context)
                .load(this.courses?.get(position)?.squareImgThumbnailUrl)
                .placeholder(this.courses?.get(position)?.placeHolderDrawable)
                .centerCrop()
                .into(holder.imageView);
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
        return SimpleViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_subscription_sample, parent, false))
    }

    override fun getItemCount(): Int {
        return this.courses?.size ?: 0
    }

    /**
     * Both views are looked up once per holder, at creation, so bindItem reuses them when rows are
     * recycled; the ids must exist in the item layout.
     */
    inner class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_name)
        val imageView: ImageView = view.findViewById(R.id.img)
    }
}
