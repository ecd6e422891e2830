/*
 * Shows and edits a reminder setting made of an on/off switch, a 24-hour time picker and three
 * day-range buttons, of which one is selected at a time. onViewCreated calls initViews, which
 * restores the switch, time and day type from PreferenceUtils and then attaches listeners. Turning
 * the switch on or off enables or disables the controls, schedules or cancels the alarm through
 * ReminderAlarmUtils, and stores the new state. Day-button clicks store "alarm_type" as 1, 2 or 3,
 * and alarmType reads that choice back from the buttons' selected state. When the view is
 * destroyed, the picked time is stored and the alarm is rescheduled, but only while the switch is
 * on.
 */
package com.minovex.color.ui.setting

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TimePicker
import com.minovex.color.R
import com.minovex.color.common.ui.BaseFragment
import com.minovex.color.utils.analytics.AnalyticsTracker
import com.minovex.color.utils.analytics.ReminderAlarmUtils
import com.minovex.color.utils.display.PreferenceUtils

/**
 * The fragment is itself the click listener for the three day buttons and tells them apart by view
 * id in onClick.
 */
class ReminderSettingFragment : BaseFragment(), View.OnClickListener {
    companion object {
        /**
         * Takes no arguments because every piece of state is read from preferences.
         */
        fun newInstance(): Fragment {
            return ReminderSettingFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.setting_fragment_reminder, container,
            false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews looks up every control through view!!, so it can only run after onCreateView
        // has returned the inflated layout.
        initViews()
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = view!!.findViewById<Toolbar>(R.id.activity_toolbar)
            .findViewById(peace.meditation.mindfulness.sleep.anxiety.free.R.id.activity_toolbar)
        toolbar.setTitle(getString(R.string.setting_reminder))
        toolbar.setNavigationOnClickListener { activity!!.finish() }
    }

    private fun initViews() {
        setupToolbar()
        // Sets 24-hour mode and the stored time before any listener exists, so restoring the
        // picker triggers nothing.
        loadReminderTime()
        // Defaults to false, so on first launch the reminder is off, the shadow view is visible,
        // and the picker and day buttons are disabled.
        val enable = PreferenceUtils.getBoolean2("key_reminder_btn_status",
            false)
        view!!.findViewById<SwitchCompat>(R.id.switchBtn).setChecked(enable)
        if (enable) {
            view!!.findViewById<View>(R.id.shadowView).setVisibility(View.GONE)
        } else {
            view!!.findViewById<View>(R.id.shadowView).setVisibility(View.VISIBLE)
        }
        setDayButtonsEnabled(enable)
        // Blocking focus on the picker's child views keeps its inner fields from taking focus.
        view!!.findViewById<TimePicker>(R.id.timepicker).descendantFocusability =
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
        view!!.findViewById<TimePicker>(R.id.timepicker).isEnabled =
            view!!.findViewById<SwitchCompat>(R.id.switchBtn).isChecked
        // The listener is attached only after setChecked has restored the state, so restoring does
        // not log analytics or schedule an alarm.
        view!!.findViewById<SwitchCompat>(R.id.switchBtn).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                AnalyticsTracker.trackEventWithValues(
                    "reminder_active",
                    "status", "on"
                )
                // The buttons were disabled while the switch was off but kept their selected
                // state, so the previously chosen day type is scheduled.
                ReminderAlarmUtils.makeAlarm(activity, alarmType)
                view!!.findViewById<View>(R.id.shadowView).visibility = View.GONE
                view!!.findViewById<TimePicker>(R.id.timepicker).isEnabled = true
                // Logs the frequency and time only on switching on; switching off logs just the
                // status event.
                trackSettingsEvent()
                view!!.findViewById<TextView>(R.id.btn_everyday).isEnabled = true
                view!!.findViewById<TextView>(R.id.btn_weekday).isEnabled = true
                view!!.findViewById<TextView>(R.id.btn_weekends).isEnabled = true
            } else {
                AnalyticsTracker.trackEventWithValues(
                    "reminder_active",
                    "status", "off"
                )
                ReminderAlarmUtils.cancelAlarm(activity)
                view!!.findViewById<View>(R.id.shadowView).visibility = View.VISIBLE
                view!!.findViewById<TimePicker>(R.id.timepicker).isEnabled = false
                view!!.findViewById<TextView>(R.id.btn_everyday).isEnabled = false
                view!!.findViewById<TextView>(R.id.btn_weekday).isEnabled = false
                view!!.findViewById<TextView>(R.id.btn_weekends).isEnabled = false
            }
            setDayButtonsEnabled(isChecked)
            // Must use the same key that initViews reads, so the next visit restores this state.
            PreferenceUtils.putBoolean2("key_reminder_btn_status",
                isChecked)
        }
        view!!.findViewById<TextView>(R.id.btn_everyday).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.btn_weekday).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.btn_weekends).setOnClickListener(this)
        // Selects everyday as a starting point; updateDaySelection then replaces it with the
        // stored choice. A stored value outside 1 to 3 matches no branch, so everyday stays
        // selected.
        view!!.findViewById<TextView>(R.id.btn_everyday).setSelected(true)
        view!!.findViewById<TextView>(R.id.btn_weekday).setSelected(false)
        view!!.findViewById<TextView>(R.id.btn_weekends).setSelected(false)
        updateDaySelection()
    }

    private fun updateDaySelection() {
        // Uses the same mapping as onClick and alarmType: 1 is everyday, 2 is weekday, 3 is
        // weekends. The default 1 applies when nothing has been stored.
        val type = PreferenceUtils.getInt("alarm_type", 1)
        when (type) {
            1 -> {
                view!!.findViewById<TextView>(R.id.btn_everyday).setSelected(true)
                view!!.findViewById<TextView>(R.id.btn_weekday).setSelected(false)
                view!!.findViewById<TextView>(R.id.btn_weekends).setSelected(false)
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.btn_everyday).setSelected(false)
                view!!.findViewById<TextView>(R.id.btn_weekday).setSelected(true)
                view!!.findViewById<TextView>(R.id.btn_weekends).setSelected(false)
            }
            3 -> {
                view!!.findViewById<TextView>(R.id.btn_everyday).setSelected(false)
                view!!.findViewById<TextView>(R.id.btn_weekday).setSelected(false)
                view!!.findViewById<TextView>(R.id.btn_weekends).setSelected(true)
            }
        }
    }

    /**
     * Worked out on every read from the buttons, not from preferences. The first selected button
     * in the order everyday, weekday, weekends wins, and if none is selected the value is 1.
     */
    private val alarmType: Int
        private get() {
            var type = 1
            if (view!!.findViewById<TextView>(R.id.btn_everyday).isSelected) {
                type = 1
            } else if (view!!.findViewById<TextView>(R.id.btn_weekday).isSelected) {
                type = 2
            } else if (view!!.findViewById<TextView>(R.id.btn_weekends).isSelected) {
                type = 3
            }
            return type
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // The time is read from the picker once, on leaving, rather than on every change, so this
        // is the only place a new time gets saved.
        saveReminderTime()
    }

    // Stores the picked time as zero-padded "HH:mm" and reschedules the alarm
    private fun saveReminderTime() {
        // The ?. check skips saving when the view or switch cannot be found. When the switch is
        // off, the stored time keeps its previous value.
        if (view?.findViewById<SwitchCompat>(R.id.switchBtn) != null && view!!.findViewById<SwitchCompat>(R.id.switchBtn).isChecked) {
            val time: String
            // API 23 and later use getHour/getMinute and older versions use
            // getCurrentHour/getCurrentMinute. Values below 10 get a leading zero, so 7 hours and
            // 5 minutes becomes "07:05", while 19 and 30 stay "19:30".
            time = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                "" + (if (view!!.findViewById<TimePicker>(R.id.timepicker)?.getHour()!! < 10) "0" + view!!.findViewById<TimePicker>(
                    R.id.timepicker
                )?.getHour() else view!!.findViewById<TimePicker>(R.id.timepicker)?.getHour()) + ':' + (if (view!!.findViewById<TimePicker>(
                        R.id.timepicker
                    )
                        ?.getMinute()!! < 10
                ) "0" + view!!.findViewById<TimePicker>(R.id.timepicker)?.getMinute() else view!!.findViewById<TimePicker>(
                    R.id.timepicker
                )?.getMinute())
            } else {
                "" + (if (view!!.findViewById<TimePicker>(R.id.timepicker)?.getCurrentHour()!! < 10) "0" + view!!.findViewById<TimePicker>(
                    R.id.timepicker
                )?.getCurrentHour() else view!!.findViewById<TimePicker>(R.id.timepicker)?.getCurrentHour()) + ':' + (if (view!!.findViewById<TimePicker>(
                        R.id.timepicker
                    )?.getCurrentMinute()!! < 10
                ) "0" + view!!.findViewById<TimePicker>(
                    R.id.timepicker
                )?.getCurrentMinute() else view!!.findViewById<TimePicker>(R.id.timepicker)?.getCurrentMinute())
            }
            PreferenceUtils.putString("key_reminder_time", time)
            // Reschedules with the currently selected day type even if the time did not change. A
            // day type chosen in onClick takes effect here.
            ReminderAlarmUtils.makeAlarm(activity, alarmType)
        }
    }

    private fun loadReminderTime() {
        // 24-hour mode lets hours 0 to 23 match the stored "HH:mm" text directly.
        view!!.findViewById<TimePicker>(R.id.timepicker).setIs24HourView(true)
        val time: String
        // The stored value must contain a ':' with numbers on both sides. A value without one
        // makes parts[1] throw, and the default applies only when no value is stored.
        time = PreferenceUtils.getStringOrDefault("key_reminder_time", "19:30")
        // For example, "19:30" splits into "19" and "30", which set the hour to 19 and the minute
        // to 30. parseInt also accepts padded parts such as "07".
        val parts = time.split(':')
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view!!.findViewById<TimePicker>(R.id.timepicker).hour =
                Integer.parseInt(parts[0])
            view!!.findViewById<TimePicker>(R.id.timepicker).minute =
                Integer.parseInt(parts[1])
        } else {
            view!!.findViewById<TimePicker>(R.id.timepicker).currentHour =
                Integer.parseInt(parts[0])
            view!!.findViewById<TimePicker>(R.id.timepicker).currentMinute =
                Integer.parseInt(parts[1])
        }
    }

    /**
     * Only changes whether the buttons are enabled. Their selected state stays as it is, and
     * alarmType and trackSettingsEvent still read it.
     */
    private fun setDayButtonsEnabled(enabled: Boolean) {
        if (enabled) {
            view!!.findViewById<TextView>(R.id.btn_everyday).isEnabled = true
            view!!.findViewById<TextView>(R.id.btn_weekday).isEnabled = true
            view!!.findViewById<TextView>(R.id.btn_weekends).isEnabled = true
        } else {
            view!!.findViewById<TextView>(R.id.btn_everyday).isEnabled = false
            view!!.findViewById<TextView>(R.id.btn_weekday).isEnabled = false
            view!!.findViewById<TextView>(R.id.btn_weekends).isEnabled = false
        }
    }

    /**
     * The parameter named view is the clicked button; this.view is the fragment's root. Clearing
     * all three and then selecting the clicked one leaves exactly one selected for a known id. The
     * alarm is not rescheduled here.
     */
    override fun onClick(view: View?) {
        this.view!!.findViewById<TextView>(R.id.btn_everyday).setSelected(false)
        this.view!!.findViewById<TextView>(R.id.btn_weekday).setSelected(false)
        this.view!!.findViewById<TextView>(R.id.btn_weekends).setSelected(false)
        when (view?.id) {
            peace.meditation.mindfulness.sleep.anxiety.free.R.id.btn_everyday -> {
                PreferenceUtils.putInt("alarm_type",
                    1)
                this.view!!.findViewById<TextView>(R.id.btn_everyday).setSelected(true)
            }
            peace.meditation.mindfulness.sleep.anxiety.free.R.id.btn_weekday -> {
                PreferenceUtils.putInt("alarm_type",
                    2)
                this.view!!.findViewById<TextView>(R.id.btn_weekday).setSelected(true)
            }
            peace.meditation.mindfulness.sleep.anxiety.free.R.id.btn_weekends -> {
                PreferenceUtils.putInt("alarm_type",
                    3)
                this.view!!.findViewById<TextView>(R.id.btn_weekends).setSelected(true)
            }
        }
    }

    /**
     * Falls back to "Everyday" when no button is selected, which matches alarmType's default of 1.
     */
    private fun trackSettingsEvent() {
        var currentFrequency: String
        currentFrequency = if (view!!.findViewById<TextView>(R.id.btn_everyday).isSelected) {
            "Everyday"
        } else if (view!!.findViewById<TextView>(R.id.btn_weekday).isSelected) {
            "Weekday"
        } else if (view!!.findViewById<TextView>(R.id.btn_weekends).isSelected) {
            "Weekend"
        } else {
            "Everyday"
        }
        val time: String
        // The time is not zero-padded here, so 7:05 is sent as "7:5", unlike the stored "07:05".
        time = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view!!.findViewById<TimePicker>(R.id.timepicker).hour.toString() + ":" + view!!.findViewById<TimePicker>(
                R.id.timepicker
            )
                .minute
        } else {
            view!!.findViewById<TimePicker>(R.id.timepicker).currentHour.toString() + ":" +
                    view!!.findViewById<TimePicker>(R.id.timepicker).currentMinute
        }
        val bundle = Bundle()
        // These bundle keys become the parameter names of the "reminder_setting" event, so
        // renaming them changes what analytics records.
        bundle.putString("Frequecy", currentFrequency)
        bundle.putString("time", time)
        AnalyticsTracker.trackEventWithBundle("reminder_setting", bundle)
    }

}
