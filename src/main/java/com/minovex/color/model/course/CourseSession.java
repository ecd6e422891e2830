/*
 * A course session that can be downloaded: its default audio URL, optional per-voice variants in
 * AudioV2Model, and a local file path set by the caller. getDownloadData pairs the URL with its
 * target file, and isDownloaded checks that file on disk. getAllDurationAtMinutes turns the
 * variants into (url, minutes) choices and falls back to the default audio with a bucketed length.
 */
package com.minovex.color.model.course;

import android.text.TextUtils;
import android.util.Log;

import com.minovex.color.model.common.Downloadable;
import com.minovex.color.model.course.AudioV2Model.FBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class CourseSession extends Downloadable {

    private String id;
    private String title;
    private boolean isFree;
    private String defaultAudio; // audio url
    private AudioV2Model audioV2;
    private String defaultSoundId;
    /**
     * Seconds, per the field comment; getDefaultDurationAtMinutes converts it into minute buckets.
     */
    private int defaultDuration; // audio default duration(seconds)
    private int sessionDuration;
    /**
     * Full path set through setFileName; nothing here fills it.
     */
    private String fileName;

    public int getSessionDuration() {
        return sessionDuration;
    }

    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    public AudioV2Model getAudioV2() {
        return audioV2;
    }

    public void setAudioV2(AudioV2Model audioV2) {
        this.audioV2 = audioV2;
    }

    public CourseSession() {
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Object[] getDownloadData() {
        return new Object[]{new String[]{getDefaultAudio()}, new File[]{getDefaultAudioLocalStorageFile()}};
    }

    public String getTitle() {
        return title;
    }

    public boolean isFree() {
        return isFree;
    }

    public String getDefaultAudio() {
        return defaultAudio;
    }

    public void setDefaultAudio(String audio) {
        this.defaultAudio = audio;
    }

    /**
     * Divides by 60 in integer math, then rounds up to a bucket: under 5 gives 5, 5–9 gives 10,
     * 10–14 gives 15, 15–19 gives 20, and 20 or more is kept. Example: 430s gives 7, which becomes
     * 10; 1500s gives 25.
     */
    public int getDefaultDurationAtMinutes() {
        int min = Math.round(defaultDuration / 60);
        if (min < 5) {
            min = 5;
        }else if (min < 10){
            min = 10;
        }else if (min < 15){
            min = 15;
        }else if (min < 20){
            min = 20;
        }
        return min;
    }

    /**
     * A missing variant model, an empty type, or a missing voice each give one entry with the
     * default audio. Otherwise the 5, 10 and 15 variants are added in that order, only when their
     * url is non-empty, so the list can come back empty.
     */
    public List<FBean.SessionBean> getAllDurationAtMinutes(String type) {
        List<FBean.SessionBean> result = new ArrayList<>();
        if (audioV2==null || TextUtils.isEmpty(type)){
            result.add(new FBean.SessionBean(getDefaultAudio(),getDefaultDurationAtMinutes()));
            return result;
        }
        Log.e("playUrlorLocalPath","defaultAudioType = "+ type);
        FBean fBean;
        // Only "female" picks f; every other type, including "male", picks m.
        if (Course.SEX_FEMALE.equals(type)){
            fBean = audioV2.getF();
        }else {
            fBean = audioV2.getM();
        }
        if (fBean==null){
            result.add(new FBean.SessionBean(getDefaultAudio(),getDefaultDurationAtMinutes()));
            return result;
        }
        if (fBean.getSession5()!=null&&!TextUtils.isEmpty(fBean.getSession5().getUrl())){
            result.add(new FBean.SessionBean(fBean.getSession5().getUrl(),5));
        }
        if (fBean.getSession10()!=null&&!TextUtils.isEmpty(fBean.getSession10().getUrl())){
            result.add(new FBean.SessionBean(fBean.getSession10().getUrl(),10));
        }
        if (fBean.getSession15()!=null&&!TextUtils.isEmpty(fBean.getSession15().getUrl())){
            result.add(new FBean.SessionBean(fBean.getSession15().getUrl(),15));
        }
        return result;
    }

    public int getDefaultDuration() {
        return defaultDuration;
    }

    public File getDefaultAudioLocalStorageFile() {
        // fileName is the path the player sets: the audio's file in its course's folder
        // (Course.getSessionLocalStorageFile), where the course download writes it too.
        return new File(this.fileName);
    }

    public String getAudioUri() {
        return getDefaultAudio();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Checks the file on disk on every call, so fileName must be set first; new File(null) throws.
     */
    @Override
    public boolean isDownloaded() {
        return getDefaultAudioLocalStorageFile().exists();
    }

    public String getDefaultSoundId() {
        return defaultSoundId;
    }

    public void setDefaultSoundId(String defaultSoundId) {
        this.defaultSoundId = defaultSoundId;
    }
}
