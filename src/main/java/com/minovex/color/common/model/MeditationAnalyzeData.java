/*
 * Holds meditation statistics loaded from the login response and updates them in memory after each
 * finished session. incrementData always adds one session and the given minutes. It touches the
 * days-in-a-row streak only on the first session of a local day. createFromLogin stamps
 * lastStudyTime with the current time when the server reports time today, so the next session that
 * day leaves the streak alone.
 */
package com.minovex.color.common.model;

import android.text.format.DateUtils;

import com.minovex.color.model.course.CourseSession;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.format.DateUtils2;

public class MeditationAnalyzeData {
    private int complatedSessionCount;
    private int totalTime;
    private int daysInRow;
    private int todayTime;

    private long lastStudyTime;

    public int getComplatedSessionCount() {
        return complatedSessionCount;
    }

    public int getTotalTime() {
        return totalTime;
    }
    public int getDaysInRow() {
        return daysInRow;
    }

    public MeditationAnalyzeData incrementData(CourseSession session, int minutes) {
        this.complatedSessionCount++;
        totalTime += minutes;

        //如果上次学习时间是今天则不必计算connected
        if (DateUtils.isToday(lastStudyTime)) {
            return this;
        }

        long now = System.currentTimeMillis();

        long nowTime = DateUtils2.startOfDayMillis(now);
        long lastTime = DateUtils2.startOfDayMillis(lastStudyTime);

        // If startOfDayMillis gives each day's midnight, a session last done yesterday differs by
        // exactly one day, which is not greater, so the streak grows. Two days back it resets to
        // 1, and with lastStudyTime still 0 it also becomes 1.
        if (nowTime - lastTime > DateUtils.DAY_IN_MILLIS) {
            daysInRow = 1;
        } else {
            daysInRow++;
        }
        // Set only on the first session of a day, because later sessions that day return early
        // above.
        lastStudyTime = now;
        return this;
    }

    public static MeditationAnalyzeData createFromLogin(String response) {
        MeditationAnalyzeData data = JsonUtils.fromJson(response, MeditationAnalyzeData.class);
        // todayTime is read only here, to decide whether today already counts as studied.
        if (data != null && data.todayTime > 0) {
            data.lastStudyTime = System.currentTimeMillis();
        }
        return data;
    }
}
