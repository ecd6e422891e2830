/*
 * Pushes locally held progress and profile data to the server in the background. syncAll starts a
 * new thread that builds a list of SyncTask objects and hands it to runTasksFrom, which executes
 * them strictly one at a time. The list holds one task per meditation course, one per
 * course-history entry, and a final profile task. Every callback outcome (success, cancel or
 * failure) starts the next index, so one failed task does not stop the chain. Each SyncTask
 * carries a type code and an Object array payload, which execute casts back according to that
 * type.
 */
package com.minovex.color.common.data;

import android.content.Context;

import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.http.request.HttpRequest;
import com.minovex.color.common.model.MeditationAnalyzeData;
import com.minovex.color.common.recommend.CacheCleaner;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.CourseProgressManager;
import com.minovex.color.model.me.CourseHistory;
import com.minovex.color.model.me.StatusManager;

import java.util.ArrayList;
import java.util.List;

public class DataSyncManager {
    public void syncAll(Context context) {
        new Thread() {
            @Override
            public void run() {
                // The task list is built inside the new thread, so the course database and history
                // cache reads happen off the calling thread.
                List<SyncTask> tasks = buildSyncTasks(context);
                runTasksFrom(tasks, 0);
            }
        }.start();
    }

    private List<SyncTask> buildSyncTasks(Context context) {
        List<SyncTask> tasks = new ArrayList<>();

        // Course tasks carry the course and its progress's session id; the history tasks below
        // carry the history's course and its session's id, in the same two-slot layout.
        List<Course> courses = CourseDatabase.getInstance(context).getMeditationCourses();
        for (Course course : courses) {
            tasks.add(new SyncTask(SyncTask.COURSE_PROGRESS,
                    new Object[]{course, course.getProgress().getSessionId()}));
        }

        List<CourseHistory> histories = CacheCleaner.getInstance(context).getCourseHistory();
        for (CourseHistory history : histories) {
            tasks.add(new SyncTask(SyncTask.SESSION_PROGRESS,
                    new Object[]{history.getCourse(), history.getSession().getId()}));
        }

        // The profile task is added last, so it runs only after every course and session task has
        // reported back.
        tasks.add(new SyncTask(SyncTask.USER_PROFILES, new Object[]{CommonDataManager.getInstance().getMeditationData()}));
        return tasks;
    }

    // Runs the tasks one after another; each task starts once the previous one has finished.
    private void runTasksFrom(List<SyncTask> tasks, int index) {
        // The chain stops once index reaches the list size; nothing is reported back to the caller
        // of syncAll when it ends.
        if (index < tasks.size()) {
            tasks.get(index).execute(new HttpRequest.DataCallback() {
                @Override
                public void onDataSuccess(boolean cache, String data) {
                    runTasksFrom(tasks, index + 1);
                }

                @Override
                public void onDataCancel(String msg) {
                    runTasksFrom(tasks, index + 1);
                }

                @Override
                public void onDataFailed(String msg) {
                    runTasksFrom(tasks, index + 1);
                }
            });
        }
    }

    private class SyncTask {
        public static final int COURSE_PROGRESS = 1;
        public static final int SESSION_PROGRESS = 2;
        public static final int USER_PROFILES = 3;

        private int type;
        private Object payload;

        public SyncTask(int type, Object payload) {
            this.type = type;
            this.payload = payload;
        }

        public void execute(HttpRequest.DataCallback callback) {
            Object[] objs = (Object[]) payload;
            // COURSE_PROGRESS and SESSION_PROGRESS use the same call and differ only in the
            // boolean passed to doRequest, true for course progress and false for session
            // progress.
            switch (type) {
                case COURSE_PROGRESS:
                    new CourseProgressManager().doRequest((Course) objs[0], (String) objs[1], true, "f5", callback);
                    break;
                case SESSION_PROGRESS:
                    new CourseProgressManager().doRequest((Course) objs[0], (String) objs[1], false, "f5", callback);
                    break;
                case USER_PROFILES:
                    new StatusManager().doRequest((MeditationAnalyzeData) objs[0], callback);
                    break;
            }
        }
    }
}
