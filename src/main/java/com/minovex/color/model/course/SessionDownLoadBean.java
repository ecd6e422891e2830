package com.minovex.color.model.course;

import java.io.File;

/**
 * One audio file of a course session to download: the session it belongs to, the remote url, the
 * local file it is saved to, and the audio's duration.
 */
public class SessionDownLoadBean {
    private String courseId;
    private String sessionId;
    private String url;
    private File path;
    private int duration;

    public SessionDownLoadBean() {
    }

    public SessionDownLoadBean(String courseId, String sessionId, String url, File path, int duration) {
        this.courseId = courseId;
        this.sessionId = sessionId;
        this.url = url;
        this.path = path;
        this.duration = duration;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public File getPath() {
        return path;
    }

    public void setPath(File path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }
}
