/*
 * Defines the download database schema, and the controller uses its table and column names through
 * static imports. On first open it creates four tables: finished and pending courses keyed by
 * course id, and finished and pending sessions that share the same four text columns. Only pending
 * courses carry a progress column. Moving from version 1 to version 2 empties every table instead
 * of altering it.
 */
package com.minovex.color.model.course.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TasksManagerDBOpenHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME_COURSE = "table_name_course";
    public static final String KEY_COURSE_ID = "courseId";
    public static final String KEY_JSON = "json";

    public static final String TABLE_TASK_COURSE_TASK = "table_task_course_task";
    public static final String KEY_PROGRESS = "progress";

    public static final String TABLE_NAME_SESSION = "table_name_session";
    public static final String KEY_SESSION_ID = "sessionId";
    public static final String KEY_URL = "url";
    public static final String KEY_LOCAL_PATH = "local_path";

    public static final String TABLE_TASK_SESSION_TASK = "table_task_session_task";

    public static final String DATABASE_NAME =
            "tasksmanager.db";

    /**
     * Raising this makes the next open of an existing database call onUpgrade with the stored and
     * new versions.
     */
    public static final int DATABASE_VERSION = 2;

    public TasksManagerDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables declare no primary key or unique column, so the single row per key exists
        // only because the controller deletes before it inserts.
        String DATABASE_TABLE_NAME_COURSE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_COURSE
                + String.format("(%s VARCHAR, %s VARCHAR)",
                KEY_COURSE_ID, KEY_JSON);
        db.execSQL(DATABASE_TABLE_NAME_COURSE);

        String DATABASE_TABLE_TASK_COURSE_TASK = "CREATE TABLE IF NOT EXISTS "
                + TABLE_TASK_COURSE_TASK
                + String.format("(%s VARCHAR, %s DOUBLE, %s VARCHAR)",
                KEY_COURSE_ID, KEY_PROGRESS, KEY_JSON);
        db.execSQL(DATABASE_TABLE_TASK_COURSE_TASK);

        String DATABASE_TABLE_NAME_SESSION = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME_SESSION
                + String.format("(%s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR)",
                KEY_COURSE_ID, KEY_SESSION_ID, KEY_URL, KEY_LOCAL_PATH);
        db.execSQL(DATABASE_TABLE_NAME_SESSION);

        String DATABASE_TABLE_TASK_SESSION_TASK = "CREATE TABLE IF NOT EXISTS "
                + TABLE_TASK_SESSION_TASK
                + String.format("(%s VARCHAR, %s VARCHAR, %s VARCHAR, %s VARCHAR)",
                KEY_COURSE_ID, KEY_SESSION_ID, KEY_URL, KEY_LOCAL_PATH);
        db.execSQL(DATABASE_TABLE_TASK_SESSION_TASK);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 to 2 is handled, and it deletes every row while keeping the
        // tables, so downloads recorded earlier are forgotten. This code does not touch any files
        // on disk. Any other version pair leaves the data as it is.
        if (oldVersion == 1 && newVersion == 2) {
            db.delete(TABLE_NAME_COURSE,null,null);
            db.delete(TABLE_TASK_COURSE_TASK,null,null);
            db.delete(TABLE_NAME_SESSION,null,null);
            db.delete(TABLE_TASK_SESSION_TASK,null,null);
        }
    }

}
