/*
 * Shows a list of courses passed as JSON in the launching intent, and opens the details of
 * whichever one is tapped. start writes the list under "params_new_content", and onCreate parses
 * it back in readIntentParams before setupViews builds the adapter, so that order must hold. The
 * close button and an item tap each log an analytics event and finish the activity.
 */
package com.minovex.color.ui.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.minovex.color.R
import com.minovex.color.common.ui.BaseActivity
import com.minovex.color.common.ui.FullActivity
import com.minovex.color.model.course.Course
import com.minovex.color.ui.course.NewContentAdapter
import com.minovex.color.utils.analytics.AnalyticsTracker
import com.minovex.color.utils.display.JsonUtils
import android.view.View
import android.widget.ListView

class NewContentActivity : BaseActivity() {

    /**
     * Null until readIntentParams parses the extra; setupViews and the item listener both read it.
     */
    private var courseList: List<Course>? = null
    private var adapter: NewContentAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_meditationdialog)
        readIntentParams()
        setupViews()
        AnalyticsTracker.trackEvent("new_content_show")
    }

    private fun readIntentParams() {
        if (intent == null) {
            return
        }

        val params = intent.getStringExtra("params_new_content")
        // The TypeToken keeps the List<Course> element type that erasure would drop; a missing
        // extra gives Gson a null string, so courseList stays null.
        courseList = Gson().fromJson<Any>(params, CourseListTypeToken().type) as? MutableList<Course>
    }

    private fun setupViews() {
        try {
            val mListView = findViewById<ListView>(R.id.mListView)!!
            val close = findViewById<View>(R.id.close)!!
            // With no parsed list this throws and the catch below prints it, so neither listener
            // is set.
            adapter = NewContentAdapter(this, courseList!!)
            mListView.adapter = adapter
            close.setOnClickListener {
                AnalyticsTracker.trackEvent("new_content_close")
                finish()
            }
            mListView.setOnItemClickListener { _, _, position, _ ->
                if (courseList == null || courseList!![position] == null) {
                    return@setOnItemClickListener
                }
                val bundle = Bundle()
                // Logs the course id under "singleId" for a single course and under "packageId"
                // otherwise.
                bundle.putString(if (courseList!![position].isSingle) "singleId" else "packageId", courseList!![position].id)
                AnalyticsTracker.trackEventWithBundle("new_content_click", bundle)
                FullActivity.startCourseDetails(this, courseList!![position])
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun start(context: Context, newContentData: List<Course>) {
            val intent = Intent(context, NewContentActivity::class.java)
            intent.putExtra("fragment_tag", "newcontent_page")
            intent.putExtra("params_new_content", JsonUtils.toJson(newContentData))
            context.startActivity(intent)
        }
    }
}
