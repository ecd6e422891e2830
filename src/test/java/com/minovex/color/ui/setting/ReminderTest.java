package com.minovex.color.ui.setting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.widget.TimePicker;

import com.minovex.color.Device;
import com.minovex.color.R;
import com.minovex.color.common.ui.SecondLevelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminders: the reminder settings page (ReminderSettingFragment) and the reminder offer after a session
 * (ReminderFragment) set a daily alarm; the alarm's broadcast reaches ReminderReceiver, which posts the
 * notification on the chosen days. "Today" is moved by moving the default time zone whole days ahead or back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final long DAY = 24L * 3600 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone realZone = TimeZone.getDefault();
    /** The alarms set through the page's activity (each context has its own AlarmManager here). */
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Device.onWifi();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void realDate() {
        TimeZone.setDefault(realZone);
    }

    @Test
    public void aWeekdayReminderRingsAtItsTimeOnAWeekdayAndNotOnSunday() {
        ActivityController<SecondLevelActivity> page = open(false);
        SecondLevelActivity activity = page.get();
        SwitchCompat on = activity.findViewById(R.id.switchBtn);
        on.setChecked(false);
        on.setChecked(true);
        activity.findViewById(R.id.btn_weekday).performClick();
        TimePicker picker = activity.findViewById(R.id.timepicker);
        picker.setHour(12);
        picker.setMinute(45);
        page.pause().stop().destroy();

        assertAt(12, 45, theAlarm());
        ringOn(Calendar.WEDNESDAY);
        assertEquals(1, shadowOf(notifications).size());
        notifications.cancelAll();
        ringOn(Calendar.SUNDAY);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theOffersPresetIsTheAlarmTimeQuietTheDayItIsSetAndRingingThatDateNextMonth() {
        LocalDate now = LocalDate.now(realZone.toZoneId());
        LocalDate set = now.minusDays(14);
        set = set.withDayOfMonth(Math.min(set.getDayOfMonth(), 28));
        moveToday(ChronoUnit.DAYS.between(now, set));
        SecondLevelActivity activity = open(true).get();
        activity.findViewById(R.id.item2).performClick();
        activity.findViewById(R.id.btn_sure).performClick();
        ShadowLooper.idleMainLooper();

        assertAt(13, 0, theAlarm());
        ring();
        assertEquals(0, shadowOf(notifications).size());
        moveToday(ChronoUnit.DAYS.between(now, set.plusMonths(1)));
        ring();
        assertEquals(1, shadowOf(notifications).size());
    }

    /** The reminder offer (startReminderDialog) or the settings page's reminder page (startReminder). */
    private ActivityController<SecondLevelActivity> open(boolean offer) {
        Activity from = Robolectric.setupActivity(Activity.class);
        if (offer) {
            SecondLevelActivity.startReminderDialog(from);
        } else {
            SecondLevelActivity.startReminder(from);
        }
        ActivityController<SecondLevelActivity> page = Robolectric.buildActivity(SecondLevelActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        alarms = shadowOf((AlarmManager) page.get().getSystemService(Context.ALARM_SERVICE));
        return page;
    }

    /** One alarm: a new one replaces the one set before. */
    private ShadowAlarmManager.ScheduledAlarm theAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        return alarm;
    }

    /** The alarm rings next at hour:minute of a day to come, in the time zone the alarm was set in. */
    private void assertAt(int hour, int minute, ShadowAlarmManager.ScheduledAlarm alarm) {
        long now = System.currentTimeMillis();
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 2 * DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    /** The alarm goes off on the next such day of the week, one to seven days from today. */
    private void ringOn(int dayOfWeek) {
        int today = Calendar.getInstance(realZone).get(Calendar.DAY_OF_WEEK);
        moveToday((dayOfWeek - today + 6) % 7 + 1);
        ring();
    }

    private void ring() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
    }

    /** Makes the date days later (or earlier) than the real one: the default time zone that many days ahead. */
    private void moveToday(long days) {
        TimeZone.setDefault(new SimpleTimeZone((int) (realZone.getOffset(System.currentTimeMillis()) + days * DAY),
                "moved"));
    }
}
