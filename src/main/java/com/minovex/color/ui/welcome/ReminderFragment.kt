/*
 * Lets the user pick a daily reminder time, either from four presets or from a time picker dialog,
 * and then sets the alarm. setupViews loads the stored time (default "19:30") into the label and
 * into the hour and minute fields, which seed the picker. Preset taps change only the label and
 * fields, while closing the picker writes its time to the preference at once. The confirm button
 * saves the label's text, schedules the alarm and finishes the host activity; which preset is
 * selected matters only for the analytics scene sent afterwards.
 */
package com.minovex.color.ui.welcome

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import com.minovex.color.R
import com.minovex.color.common.ui.BaseFragment
import com.minovex.color.utils.analytics.AnalyticsTracker
import com.minovex.color.utils.analytics.ReminderAlarmUtils
import com.minovex.color.utils.display.PreferenceUtils

class ReminderFragment : BaseFragment(), View.OnClickListener {
    /**
     * The open time picker dialog, cleared in its dismiss listener.
     */
    private var dialog: Dialog? = null
    /**
     * Set while the picker is open so repeated taps on the time label don't stack a second dialog.
     */
    private var isShowingDialog = false

    /**
     * Hour and minute of the current choice, kept in step with the label by onClick and
     * updateTimeSelection and used to seed the picker.
     */
    private var hour = 0
    private var minute = 0

    // Views of fragment_reminder, looked up in the fragment's view.
    private val activity_toolbar: View get() = view!!.findViewById(R.id.activity_toolbar)!!
    private val tv_time: TextView get() = view!!.findViewById(R.id.tv_time)!!
    private val item1: View get() = view!!.findViewById(R.id.item1)!!
    private val item2: View get() = view!!.findViewById(R.id.item2)!!
    private val item3: View get() = view!!.findViewById(R.id.item3)!!
    private val item4: View get() = view!!.findViewById(R.id.item4)!!
    private val btn_sure: View get() = view!!.findViewById(R.id.btn_sure)!!

    companion object {

        fun newInstance(): Fragment {
            return ReminderFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates against container with attachToRoot false so the fragment manager adds the view
        // itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        AnalyticsTracker.trackEvent("reminder_guide_show")
    }

    private fun setupToolbar() {
        val toolbar = activity_toolbar
            .findViewById<Toolbar>(peace.meditation.mindfulness.sleep.anxiety.free.R.id.activity_toolbar)!!
        toolbar.title = getString(R.string.reminder_title)
        toolbar.inflateMenu(R.menu.reminder)
        // Any menu item closes the host activity.
        toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem?): Boolean {
                activity?.finish()
                return false
            }
        })
    }

    private fun setupViews() {
        setupToolbar()
        val time =
            PreferenceUtils.getStringOrDefault("key_reminder_time", "19:30")
        tv_time.text = time
        // Parses the stored time into hour and minute and clears all four presets, so none is
        // highlighted on opening even when the stored time equals one of them.
        updateTimeSelection(time)
        item1.setOnClickListener(this)
        item2.setOnClickListener(this)
        item3.setOnClickListener(this)
        item4.setOnClickListener(this)
        tv_time.setOnClickListener(this)
        btn_sure.setOnClickListener(this)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onClick(v: View?) {
        // Each preset selects only its own item, shows its time and sets hour and minute, but
        // writes nothing to the preference until the confirm button is tapped. Preset labels are
        // not zero-padded, e.g. "7:00" where the picker gives "07:00"; updateTimeSelection parses
        // both the same way.
        when (v?.id) {
            peace.meditation.mindfulness.sleep.anxiety.free.R.id.item1 -> {
                item1.isSelected = true
                item2.isSelected = false
                item3.isSelected = false
                item4.isSelected = false
                tv_time.text = "7:00"
                hour = 7
                minute = 0
            }
            peace.meditation.mindfulness.sleep.anxiety.free.R.id.item2 -> {
                item1.isSelected = false
                item2.isSelected = true
                item3.isSelected = false
                item4.isSelected = false
                tv_time.text = "13:00"
                hour = 13
                minute = 0
            }
            peace.meditation.mindfulness.sleep.anxiety.free.R.id.item3 -> {
                item1.isSelected = false
                item2.isSelected = false
                item3.isSelected = true
                item4.isSelected = false
                tv_time.text = "16:00"
                hour = 16
                minute = 0
            }
            peace.meditation.mindfulness.sleep.anxiety.free.R.id.item4 -> {
                item1.isSelected = false
                item2.isSelected = false
                item3.isSelected = false
                item4.isSelected = true
                tv_time.text = "19:30"
                hour = 19
                minute = 30
            }
            peace.meditation.mindfulness.sleep.anxiety.free.R.id.tv_time -> {
                showTimePicker()
            }
            peace.meditation.mindfulness.sleep.anxiety.free.R.id.btn_sure -> {
                AnalyticsTracker.trackEventWithValues("reminder_active", "status", "on")
                // The shown time is saved first, because makeAlarm reads it from the preference.
                val time: String =
                    tv_time.text.toString()
                PreferenceUtils.putString("key_reminder_time", time)
                // finish() inside scheduleReminder only schedules teardown, so the tracking below
                // still runs.
                scheduleReminder(1)
                trackReminderSetting()
            }
        }
    }

    private fun showTimePicker() {
        Log.d("showTimePicker", "showTimePicker")
        // A second tap while the dialog is up returns here; isShowingDialog is reset only in the
        // dismiss listener.
        if (isShowingDialog) {
            Log.d("showTimePicker", "isShowingDialog = true")
            return
        }
        isShowingDialog = true

        dialog = Dialog(activity!!, R.style.SoundDialog)
        val inflater = LayoutInflater.from(activity)
        @SuppressLint("InflateParams") val view = inflater.inflate(R.layout.dialog_time_picker, null)
        val timePicker = view.findViewById<TimePicker>(peace.meditation.mindfulness.sleep.anxiety.free.R.id.timepicker)!!
        // The 24-hour view matches the H:mm strings that the label and preference hold.
        timePicker.setIs24HourView(true)

        // The hour and minute properties exist only from API 23; older versions use the deprecated
        // setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = hour
            timePicker.minute = minute
        } else {
            timePicker.setCurrentHour(hour)
            timePicker.setCurrentMinute(minute)
        }

        dialog?.setContentView(view)  //自定义布局应该在这里添加，要在dialog.show()的前面
        val dialogWindow = dialog?.window
        // After setContentView the inflated view has layout params from the dialog's content
        // frame, which are stretched to the full screen width and a 220 dp height.
        val params = view.layoutParams
        params.width = activity?.resources?.displayMetrics?.widthPixels!!
        params.height = com.minovex.color.utils.display.DensityUtils.dpToPx(activity, 220f)
        view.layoutParams = params
        dialog?.window!!.setGravity(Gravity.BOTTOM)
        dialog?.window!!.setWindowAnimations(R.style.BottomDialog_Animation)
        dialogWindow!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Any dismissal, including back or a tap outside, saves the picker's time straight to the
        // preference and the label without the confirm button. Values below 10 gain a leading
        // zero: 7 and 5 give "07:05", while 19 and 30 give "19:30".
        dialog?.setOnDismissListener {
            val time: String
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                time =
                    (timePicker.hour.let {
                        if (it < 10) "0$it" else it
                    }).toString() + ":" +
                            (timePicker.minute.let {
                                if (it < 10) "0$it" else it
                            }).toString()
            } else {
                time =
                    (timePicker.currentHour.let {
                        if (it < 10) "0$it" else it
                    }).toString() + ":" +
                            (timePicker.currentMinute.let {
                                if (it < 10) "0$it" else it
                            }).toString()
            }
            PreferenceUtils.putString("key_reminder_time", time)
            updateTimeSelection(time)

            // The reference is dropped and the guard reset so the next tap opens a fresh picker.
            dialog?.dismiss()
            dialog = null
            isShowingDialog = false
        }
        dialog?.show()
    }

    /**
     * Expects "H:mm" or "HH:mm": "19:30" splits into hour 19 and minute 30, while text without a
     * colon or with non-digits throws. It also clears every preset, so a time set this way reports
     * an empty scene.
     */
    private fun updateTimeSelection(time: String) {
        val parts = time.split(':')
        hour = parts[0].toInt()
        minute = parts[1].toInt()
        Log.e("updataTimeByChange", time)
        item1.isSelected = false
        item2.isSelected = false
        item3.isSelected = false
        item4.isSelected = false
        tv_time.text = time
    }

    /**
     * Hands the host activity and days to ReminderAlarmUtils.makeAlarm, confirms with a toast and
     * finishes the activity; the confirm button calls it with 1.
     */
    private fun scheduleReminder(days: Int) {
        ReminderAlarmUtils.makeAlarm(activity, days)
        Toast.makeText(
            context,
            resources.getString(R.string.reminder_success),
            Toast.LENGTH_SHORT
        ).show()
        activity?.finish()
    }

    /**
     * Maps the first selected preset to a scene name, checking item1 to item4 in order; with none
     * selected the scene is sent empty. The label's current text goes along as time.
     */
    private fun trackReminderSetting() {
        var scene = ""
        if (item1.isSelected) {
            scene = "morning"
        } else if (item2.isSelected) {
            scene = "noon"
        } else if (item3.isSelected) {
            scene = "afternoon"
        } else if (item4.isSelected) {
            scene = "evening"
        }
        val bundle = Bundle()
        bundle.putString("scene", scene)
        bundle.putString("time", tv_time.text.toString())
        AnalyticsTracker.trackEventWithBundle("reminder_setting", bundle)
    }
}
