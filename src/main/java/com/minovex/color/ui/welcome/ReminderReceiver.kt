/*
 * Runs when the reminder alarm fires, logs an analytics event, and posts the reminder notification
 * unless the alarm was set today. The alarmType extra picks the rule: 1 always notifies, 2 only
 * from Monday to Friday, 3 only on Saturday or Sunday.
 */
package com.minovex.color.ui.welcome

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.minovex.color.R
import com.minovex.color.utils.analytics.AnalyticsTracker
import com.minovex.color.utils.display.PreferenceUtils
import com.minovex.color.utils.format.DateUtils2
import com.minovex.color.utils.push.PushNotifier
import java.util.Calendar

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val bundle = Bundle()
        bundle.putString("type", "reminder")
        AnalyticsTracker.trackEventWithBundle("nofication_show", bundle)

        // Holds the date (yyyyMMdd) the alarm was set on; when nothing is stored it defaults to
        // today, so the check below returns. Only that one day is skipped.
        val today = DateUtils2.getTodayCompact().toInt()
        val reminderDate =
            PreferenceUtils.getInt("key_reminder_date", today)
        Log.e(
            "ReminderAlarmUtils",
            "onReceive " + reminderDate + " , " + today
        )
        if (reminderDate == today)
            return

        // The text is read once and shared by all three branches; with a null context it is null.
        val pushContent = context?.resources?.getString(R.string.reminder_push_content)
        // A missing extra defaults to 1; a null intent or any other value reaches the empty else
        // branch and shows nothing.
        when (intent?.getIntExtra("alarmType", 1)) {
            1 -> PushNotifier(context).sendNotification(
                1,
                "Peace",
                pushContent,
                "",
                "",
                "reminder"
            )
            2 -> if (isWeekday()) {
                PushNotifier(context).sendNotification(
                    2,
                    "Peace",
                    pushContent,
                    "",
                    "",
                    "reminder"
                )
            }
            3 -> if (isWeekend()) {
                PushNotifier(context).sendNotification(
                    3,
                    "Peace",
                    pushContent,
                    "",
                    "",
                    "reminder"
                )
            }
            else -> {
            }
        }
    }

    private fun isWeekday(): Boolean {
        return !isWeekend()
    }

    /**
     * Uses the device's default time zone and the moment the broadcast arrives; e.g. a Saturday
     * evening gives true, so type 3 notifies and type 2 does not.
     */
    private fun isWeekend(): Boolean {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
    }
}
