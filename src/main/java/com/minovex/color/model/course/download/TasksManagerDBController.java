/*
 * Stores offline download state for courses and their sessions in four SQLite tables: finished
 * courses, pending courses, finished sessions and pending sessions. A course row holds the course
 * as Gson JSON, and a pending course row also holds a progress value. Session rows hold course id,
 * session id, URL and local file path. When a session succeeds, doSuccess moves its row from
 * pending to finished, and once no pending session of that course remains it moves the course JSON
 * into the finished course table. Writers emulate an upsert by deleting by key and then inserting,
 * and readers walk each cursor from its last row to its first.
 */
package com.minovex.color.model.course.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.minovex.color.App;
import com.minovex.color.model.course.Course;
import com.minovex.color.model.course.SessionDownLoadBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.minovex.color.model.course.download.TasksManagerDBOpenHelper.KEY_COURSE_ID;
import static com.minovex.color.model.course.download.TasksManagerDBOpenHelper.KEY_JSON;
import static com.minovex.color.model.course.download.TasksManagerDBOpenHelper.KEY_LOCAL_PATH;
import static com.minovex.color.model.course.download.TasksManagerDBOpenHelper.KEY_PROGRESS;
import static com.minovex.color.model.course.download.TasksManagerDBOpenHelper.KEY_SESSION_ID;
import static com.minovex.color.model.course.download.TasksManagerDBOpenHelper.KEY_URL;
import static com.minovex.color.model.course.download.TasksManagerDBOpenHelper.TABLE_NAME_COURSE;
import static com.minovex.color.model.course.download.TasksManagerDBOpenHelper.TABLE_NAME_SESSION;
import static com.minovex.color.model.course.download.TasksManagerDBOpenHelper.TABLE_TASK_COURSE_TASK;
import static com.minovex.color.model.course.download.TasksManagerDBOpenHelper.TABLE_TASK_SESSION_TASK;

public class TasksManagerDBController {

    /**
     * One writable connection shared by every query and write in this class.
     */
    private final SQLiteDatabase db;

    public TasksManagerDBController() {
        TasksManagerDBOpenHelper helper = new TasksManagerDBOpenHelper(App.appContext);
        // Opening runs the helper's onCreate or onUpgrade when the database file is new or at an
        // older version.
        db = helper.getWritableDatabase();
    }

    /**
     * Decodes every finished course from its JSON column, in the reverse of the order the query
     * returns; an empty table gives an empty list.
     */
    public List<Course> getAllCourseData() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_COURSE, null);
        List<Course> courses = new ArrayList<>();
        try {
            // No rows makes moveToLast false, so the empty list is returned and the finally block
            // still closes the cursor.
            if (!c.moveToLast()) {
                return courses;
            }
            do {
                int col = c.getColumnIndex(KEY_JSON);
                Course course = new Gson().fromJson(c.getString(col), Course.class);
                courses.add(course);
            } while (c.moveToPrevious());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return courses;
    }

    /**
     * Builds one bean per finished session row from its four columns, in the reverse of the query
     * order, or returns an empty list.
     */
    public List<SessionDownLoadBean> getAllSessionData() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME_SESSION, null);
        List<SessionDownLoadBean> sessionBeans = new ArrayList<>();
        try {
            if (!c.moveToLast()) {
                return sessionBeans;
            }
            do {
                SessionDownLoadBean sessionDownLoadBean = new SessionDownLoadBean();
                int colCourseId = c.getColumnIndex(KEY_COURSE_ID);
                sessionDownLoadBean.setCourseId(c.getString(colCourseId));
                int colSessionId = c.getColumnIndex(KEY_SESSION_ID);
                sessionDownLoadBean.setSessionId(c.getString(colSessionId));
                int colUrl = c.getColumnIndex(KEY_URL);
                sessionDownLoadBean.setUrl(c.getString(colUrl));
                int colPath = c.getColumnIndex(KEY_LOCAL_PATH);
                // Rows written by this class always take local_path from getAbsolutePath, so the
                // column holds a non-null path for them.
                sessionDownLoadBean.setPath(new File(c.getString(colPath)));
                sessionBeans.add(sessionDownLoadBean);
            } while (c.moveToPrevious());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sessionBeans;
    }

    /**
     * Records a finished course keyed by id; deleting first keeps one row per id, so a repeat
     * replaces the JSON instead of adding a duplicate. The null guard matters because doSuccess
     * can pass the null that getTaskByCourseId returns.
     */
    private void addCourse(Course course) {
        if (course == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_COURSE_ID, course.getId());
        contentValues.put(KEY_JSON, new Gson().toJson(course));
        db.delete(TABLE_NAME_COURSE, KEY_COURSE_ID + "=?", new String[]{course.getId()});
        db.insert(TABLE_NAME_COURSE, null, contentValues);
    }

    /**
     * Registers a course as pending without setting progress, so re-adding an existing task
     * replaces its row and discards any progress stored before.
     */
    public void addCourseTask(Course course) {
        if (course == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_COURSE_ID, course.getId());
        contentValues.put(KEY_JSON, new Gson().toJson(course));
        db.delete(TABLE_TASK_COURSE_TASK, KEY_COURSE_ID + "=?", new String[]{course.getId()});
        db.insert(TABLE_TASK_COURSE_TASK, null, contentValues);
    }

    /**
     * Replaces the pending row, or creates it if missing, with fresh JSON and the given progress;
     * for example, after a call with 0.5, getProgressCourseId for that id returns 0.5.
     */
    public void updateCourseTask(Course course, double progress) {
        if (course == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_COURSE_ID, course.getId());
        contentValues.put(KEY_JSON, new Gson().toJson(course));
        contentValues.put(KEY_PROGRESS, progress);
        db.delete(TABLE_TASK_COURSE_TASK, KEY_COURSE_ID + "=?", new String[]{course.getId()});
        db.insert(TABLE_TASK_COURSE_TASK, null, contentValues);
    }

    /**
     * Finished sessions are keyed by URL, not by session id, so a second bean with the same URL
     * replaces the first. getPath must be non-null here.
     */
    private void addSession(SessionDownLoadBean sessionBean) {
        if (sessionBean == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_COURSE_ID, sessionBean.getCourseId());
        contentValues.put(KEY_SESSION_ID, sessionBean.getSessionId());
        contentValues.put(KEY_URL, sessionBean.getUrl());
        contentValues.put(KEY_LOCAL_PATH, sessionBean.getPath().getAbsolutePath());
        db.delete(TABLE_NAME_SESSION, KEY_URL + "=?", new String[]{sessionBean.getUrl()});
        db.insert(TABLE_NAME_SESSION, null, contentValues);
    }

    /**
     * Pending sessions use the same URL key as finished ones, which lets doSuccess move a row by
     * URL alone.
     */
    public void addSessionTask(SessionDownLoadBean sessionBean) {
        if (sessionBean == null) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_COURSE_ID, sessionBean.getCourseId());
        contentValues.put(KEY_SESSION_ID, sessionBean.getSessionId());
        contentValues.put(KEY_URL, sessionBean.getUrl());
        contentValues.put(KEY_LOCAL_PATH, sessionBean.getPath().getAbsolutePath());
        db.delete(TABLE_TASK_SESSION_TASK, KEY_URL + "=?", new String[]{sessionBean.getUrl()});
        db.insert(TABLE_TASK_SESSION_TASK, null, contentValues);
    }

    /**
     * Null or empty URLs are ignored, and the delete is skipped when the connection is no longer
     * open.
     */
    private void removeSessionTasks(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (db.isOpen()) {
            db.delete(TABLE_TASK_SESSION_TASK, KEY_URL + "=?", new String[]{url});
        }
    }

    /**
     * Null or empty ids are ignored, and the delete is skipped when the connection is closed.
     */
    private void removeCourseTasks(String courseId) {
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        if (db.isOpen()) {
            db.delete(TABLE_TASK_COURSE_TASK, KEY_COURSE_ID + "=?", new String[]{courseId});
        }
    }

    /**
     * 更新节课程数据,同时判定该视频所属课程是否全部下载完成
     */
    public void doSuccess(SessionDownLoadBean sessionBean) {
        // A URL is required because both session tables are keyed by it.
        if (sessionBean == null || TextUtils.isEmpty(sessionBean.getUrl())) {
            return;
        }
        addSession(sessionBean);
        // The pending row must be gone before the check below, or the session that just finished
        // would still count as pending and the course would never be marked complete.
        removeSessionTasks(sessionBean.getUrl());
        String courseId = sessionBean.getCourseId();
        // Example: course A has pending sessions u1 and u2; success for u1 leaves u2 pending, so
        // nothing more happens, while success for u2 leaves none, so A's JSON moves to the
        // finished table.
        if (currentCourseTaskDownloaded(courseId)) {
            // If no pending course row exists, this yields null and addCourse ignores it, but the
            // pending course delete still runs.
            Course course = getTaskByCourseId(courseId);
            addCourse(course);
            removeCourseTasks(courseId);
        }
    }

    /**
     * Returns the course decoded from the last matching pending row, or null when the id has no
     * pending row.
     */
    private Course getTaskByCourseId(String courseId) {
        Cursor c = db.
                rawQuery("SELECT json FROM " + TABLE_TASK_COURSE_TASK + " Where " + KEY_COURSE_ID + "=?", new String[]{courseId});
        try {
            if (!c.moveToLast()) {
                return null;
            }
            return new Gson().fromJson(c.getString(c.getColumnIndex(KEY_JSON)), Course.class);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns 0 when no pending row exists, which includes a course that has finished and had its
     * pending row removed.
     */
    public double getProgressCourseId(String courseId) {
        Cursor c = db.
                rawQuery("SELECT " + KEY_PROGRESS + " FROM " + TABLE_TASK_COURSE_TASK + " Where " + KEY_COURSE_ID + "=?", new String[]{courseId});
        try {
            if (!c.moveToLast()) {
                return 0d;
            }
            return c.getDouble(c.getColumnIndex(KEY_PROGRESS));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * True when no pending session row carries this course id, so an id with no sessions at all
     * also counts as downloaded. Every pending row is loaded on each call.
     */
    public boolean currentCourseTaskDownloaded(String courseId) {
        for (SessionDownLoadBean bean : getAllDownLoadingTask()) {
            if (bean.getCourseId().equals(courseId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes every finished course's JSON and compares ids, so the cost grows with the number of
     * finished courses.
     */
    public boolean courseDownloaded(String courseId) {
        for (Course bean : getAllCourseData()) {
            if (bean.getId().equals(courseId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists pending sessions with the same column mapping and reversed order as getAllSessionData.
     */
    public List<SessionDownLoadBean> getAllDownLoadingTask() {
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_TASK_SESSION_TASK, null);
        List<SessionDownLoadBean> sessionBeans = new ArrayList<>();
        try {
            if (!c.moveToLast()) {
                return sessionBeans;
            }
            do {
                SessionDownLoadBean sessionDownLoadBean = new SessionDownLoadBean();
                int colCourseId = c.getColumnIndex(KEY_COURSE_ID);
                sessionDownLoadBean.setCourseId(c.getString(colCourseId));
                int colSessionId = c.getColumnIndex(KEY_SESSION_ID);
                sessionDownLoadBean.setSessionId(c.getString(colSessionId));
                int colUrl = c.getColumnIndex(KEY_URL);
                sessionDownLoadBean.setUrl(c.getString(colUrl));
                int colPath = c.getColumnIndex(KEY_LOCAL_PATH);
                sessionDownLoadBean.setPath(new File(c.getString(colPath)));
                sessionBeans.add(sessionDownLoadBean);
            } while (c.moveToPrevious());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sessionBeans;
    }

}
