/*
 * Schedules and cancels a daily reminder broadcast to ReminderReceiver through AlarmManager, and
 * stores whether the reminder is on in preferences. makeAlarm reads the saved "HH:mm" time, turns
 * it into a calendar with parseTime, moves it forward one day and registers a repeating alarm.
 * cancelAlarm rebuilds an intent with the same action, receiver class, data URI and request code
 * 0, so the PendingIntent lookup finds the one makeAlarm registered; the extras are not part of
 * that match.
 */
package com.minovex.color.utils.analytics

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.minovex.color.ui.welcome.ReminderReceiver
import com.minovex.color.utils.display.PreferenceUtils
import com.minovex.color.utils.format.DateUtils2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

object ReminderAlarmUtils {
    fun makeAlarm(context: Context?, alarmType: Int) {
        Log.d("ReminderAlarmUtils", "makeAlarm")
        val timeString = PreferenceUtils.getStringOrDefault("key_reminder_time", "19:30")
        // Records today's date (yyyyMMdd) at scheduling time; ReminderReceiver skips that day.
        PreferenceUtils.putInt("key_reminder_date", DateUtils2.getTodayCompact().toInt())
        val time = parseTime(timeString)
        time.add(Calendar.SECOND, 0)
        time.timeZone = TimeZone.getTimeZone("GMT+8")
        // The first trigger is always tomorrow at the chosen time, even if that time is still
        // ahead today. For example, switching the reminder on at 10:00 with "19:30" first fires at
        // 19:30 on the next day.
        time.add(Calendar.DAY_OF_MONTH, 1)
        val intent = Intent("intent_alarm")
        intent.setClass(context!!, ReminderReceiver::class.java)
        intent.putExtra("alarmType", alarmType)
        // This data URI must stay identical in cancelAlarm, or the cancel lookup will not match
        // this alarm.
        intent.setData(Uri.parse("content://calendar/calendar_alerts/" + 1))
        val am = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so a new alarmType
        // extra takes effect instead of the old one being kept.
        val pi = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT
        )
        //设置为每天执行一次
        am?.setRepeating(
            AlarmManager.RTC,
            time.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pi
        )
        PreferenceUtils.putBoolean2("key_reminder_btn_status", true)
    }
    /**
     * Today at the given time. On null input or a parse failure, the calendar keeps the current
     * time.
     */
    private fun parseTime(timeString: String?): Calendar {
        val cl = Calendar.getInstance()
        if (timeString != null) {
            // The pattern is parsed in the device's default time zone. On success the seconds and
            // milliseconds come out as zero.
            val sdf = SimpleDateFormat("yyyyMMdd HH:mm")
            try {
                // today's date goes before the time; the time alone would fall on 1 January 1970
                val date = sdf.parse(SimpleDateFormat("yyyyMMdd").format(cl.time) + " " + timeString)
                cl.setTime(date)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return cl
    }
    fun cancelAlarm(context: Context?) {
        Log.d("ReminderAlarmUtils", "cancelAlarm")
        // 创建AlarmManager
        val am =
            context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // 创建PendingIntent
        val intent = Intent("intent_alarm")
        intent.setClass(context, ReminderReceiver::class.java)
        intent.setData(Uri.parse("content://calendar/calendar_alerts/" + 1))
        // FLAG_NO_CREATE returns null instead of creating a new PendingIntent when none matches,
        // which means no alarm from makeAlarm is pending.
        val sender = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_NO_CREATE
        )
        if (sender != null) {
            Log.d("ReminderAlarmUtils", "cancel alarm")
            am.cancel(sender)
        } else {
            Log.d("ReminderAlarmUtils", "sender == null")
        }
        // The status is set to off whether or not an alarm was found.
        PreferenceUtils.putBoolean2("key_reminder_btn_status", false)
    }
}
