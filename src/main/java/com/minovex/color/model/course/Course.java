/*
 * Course model, parsed by Gson from course-detail JSON and stored as JSON in CourseDatabase; it
 * implements Topic for home lists. The stored progress and the session list together decide which
 * sessions can be opened (canOpen) or count as done (isStudy). finishSession updates the global
 * meditation totals, moves progress forward, saves the course without its sessions, and posts
 * MyMeditationListChangedEvent. Static helpers read and write the cached detail JSON, keyed by the
 * URL from CourseDetailsManager.getUrl. The image getters crop server URLs to sizes taken from the
 * screen width and dimension resources.
 */
package com.minovex.color.model.course;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;

import com.minovex.color.App;
import com.minovex.color.R;
import com.minovex.color.common.CommonDataManager;
import com.minovex.color.common.event.MyMeditationListChangedEvent;
import com.minovex.color.common.data.LayoutUtils;
import com.minovex.color.common.recommend.CourseDatabase;
import com.minovex.color.common.recommend.FreeCourseRecorder;
import com.minovex.color.common.recommend.HttpCache;
import com.minovex.color.model.common.Topic;
import com.minovex.color.model.user.User;
import com.minovex.color.utils.display.HashUtils;
import com.minovex.color.utils.display.JsonUtils;
import com.minovex.color.utils.display.ScreenUtils;
import com.minovex.color.utils.format.DateUtils2;
import com.minovex.color.utils.io.StorageUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unused")
public class Course implements Topic {

    /**
     * Audio type values. CourseSession treats only SEX_FEMALE specially; every other string
     * selects the m voice.
     */
    public static final String SEX_MALE = "male";
    public static final String SEX_FEMALE = "female";

    private String id;
    private String name;
    private String description;
    private String cardImg;
    private String backgroundImg;
    private String bannerImg;
    private String freeBackground;
    private int sessionCount;
    private int sessionDuration;
    private String type;
    private int freeCount;
    private String defaultAudioType;
    /**
     * Null until it is parsed, assigned, or lazily built by getProgress.
     */
    private CourseProgress progress;
    private List<CourseSession> sessions;
    private String freeDescription;
    /**
     * Compact date string. It is either sent by the server or filled in by loadFreeDateFromLocalDB
     * when this course is today's recorded free course.
     */
    private String freeDate;

    private String gradientStart; //渐变起始色
    private String gradientEnd; //渐变终止色
    private String buttonImg;
    private String categoryName;

    /**
     * Plain flag set through setDownloaded; nothing here checks storage to confirm it.
     */
    private boolean isDownloaded;
    private boolean isSelected;

    public void setDownloaded(boolean download) {
        this.isDownloaded = download;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Course() {
    }

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCardImg() {
        return cardImg;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public String getType() {
        return type;
    }

    /**
     * When no progress exists, it builds one at index 0 with the first session's id and the
     * current time. That requires a non-empty session list at this point, or get(0) fails.
     */
    public CourseProgress getProgress() {
        if (progress == null) {
            progress = new CourseProgress(0, getSessionList().get(0).getId());
        }
        return progress;
    }

    public String getDefaultAudioType() {
        return defaultAudioType;
    }

    public void setDefaultAudioType(String defaultAudioType) {
        this.defaultAudioType = defaultAudioType;
    }

    public void setProgress(CourseProgress progress) {
        this.progress = progress;
    }

    public List<CourseSession> getSessionList() {
        return sessions;
    }

    /**
     * False both for courses parsed without sessions (list payloads) and for an empty list.
     */
    public boolean isFullCourse() {
        return sessions != null && sessions.size() > 0;
    }

    /**
     * Membership means CourseDatabase holds a record under this id, which finishSession writes.
     */
    public boolean inMyMeditationList() {
        return CourseDatabase.getInstance(App.appContext).get(this.getId()) != null;
    }


    public void setSessions(List<CourseSession> sessionList) {
        this.sessions = sessionList;
    }



    public String getFreeDescription() {
        return freeDescription;
    }

    public String getFreeDate() {
        return freeDate;
    }

    public int getSingleSessionDurationAtMinutes() {
        // Rounded to the nearest minute: 150 seconds gives 3.
        return (int) Math.round(sessionDuration / 60.0);
    }

    public void setSessionDuration(int sessionDuration) {
        this.sessionDuration = sessionDuration;
    }

    /**
     * For a course not in the list, openIndex stays 0, so only session 0 passes the position
     * check. After that, the session must be free, the user a VIP, or the course a single whose
     * freeDate parses to today. Example: progress index 2 lets sessions 0–2 pass the position
     * check; session 3 fails even for a VIP.
     */
    public boolean canOpen(int sessionIndex, CourseSession session) {
        int openIndex = 0; //已经打开的session
        if (inMyMeditationList()) {
            openIndex = getProgress().getSessionIndex();
        }

        return openIndex >= sessionIndex && (session.isFree() || User.isVipUser() || (isSingle() && freeDate != null
                && DateUtils.isToday(DateUtils2.parseCompactDate(freeDate))));
    }

    /**
     * Sessions below the progress index count as done. Example: index 2 marks sessions 0 and 1.
     */
    public boolean isStudy(int sessionIndex) {
        return inMyMeditationList() && sessionIndex < getProgress().getSessionIndex();
    }

    /**
     * The steps run in order: add the duration to the global totals, set progress to sessionIndex
     * + 1, persist, then notify listeners.
     */
    public void finishSession(int sessionIndex, CourseSession session, int duration) {
        //update all Learned Time Data
        CommonDataManager.getInstance().saveMeditationData(CommonDataManager.getInstance().getMeditationData().incrementData(session, duration));

        //update course Progress
        CourseProgress progress = getProgress();
        progress.finishSession(sessionIndex, session.getId());


        // store the course without its sessions
        List<CourseSession> tempSessions = sessions;
        // Setting sessions to null leaves the session list out of the JSON stored in
        // CourseDatabase. Restoring it right after the save keeps this object whole for its
        // callers.
        this.sessions = null;

        CourseDatabase.getInstance(App.appContext).saveCourse(getId(), JsonUtils.toJson(this));
        this.sessions = tempSessions;

        // Subscribers reload the list, which now includes this course.
        EventBus.getDefault().post(new MyMeditationListChangedEvent());
    }

    /**
     * Any type other than "single" is handled as a package, for example in getAnalyzeLabel.
     */
    public boolean isSingle() {
        return "single".equals(type);
    }

    public String getButtonImg() {
        return buttonImg;
    }

    /**
     * The width is always the full screen width; only the height comes from the caller.
     */
    public String getBannerImgThumbnailUrl(int height) {
        int width = ScreenUtils.getScreenWidth(App.appContext);
        return LayoutUtils.getCropUrl(bannerImg, width, height);
    }

    /**
     * Width is the screen width minus the list margin on both sides; height is the daily-free card
     * dimension.
     */
    public String getDailyFreeImgThumbnailUrl() {
        int width = (int) (ScreenUtils.getScreenWidth(App.appContext) - App.appContext.getResources().getDimension(R.dimen
                .home_list_margin) * 2);
        int height = (int) App.appContext.getResources().getDimension(R.dimen.home_daily_free_height);
        return LayoutUtils.getCropUrl(freeBackground, width, height);
    }

    public String getBannerImg() {
        return bannerImg;
    }

    @Override
    public String getSquareImgThumbnailUrl() {
        // Square crop whose side is the home item size from resources.
        int w = (int) App.appContext.getResources().getDimension(R.dimen.home_course_item_wh);
        return LayoutUtils.getCropUrl(cardImg, w, w);
    }

    @Override
    public boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * The name is the hash of backgroundImg plus a suffix, so the same URL always maps to the same
     * file in the colorImage folder.
     */
    public File getBackgroundLocalStorageFile() {
        return new File(StorageUtils.getStorageDir(App.appContext, "colorImage"), HashUtils.hash(backgroundImg) + "pckBg");
    }


    /**
     * Each course gets a subfolder of colorImage named after the course, so two courses with the
     * same name share a folder.
     */
    public File getSessionLocalStorageFile(String fileName) {
        return new File(StorageUtils.getStorageDir(App.appContext, "colorImage/" + name), fileName);
    }

    //<editor-fold desc="LocalDB">
    public static Course createFromHttpDAOById(Context context, String id) {
        Course course = null;

        try {
            final String cacheData = HttpCache.getInstance(context).getCache(CourseDetailsManager.getUrl(id), false);
            if (cacheData != null) {
                course = JsonUtils.fromJson(cacheData, Course.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (course != null) {
            course.progress = CourseProgress.createFromMeditationDAOById(context, id);
        }

        return course;
    }

    /**
     * Writes under the same URL key that createFromHttpDAOById reads, so the two make a round
     * trip. A null course is ignored.
     */
    public static void saveToHttpDAOFromAssets(Context context, Course course) {
        if (course != null) {
            HttpCache.getInstance(context).putCache(CourseDetailsManager.getUrl(course.getId()), JsonUtils.toJson(course));
        }
    }

    /**
     * Runs only when no freeDate is set. If FreeCourseRecorder lists this id as today's course,
     * freeDate becomes today, which lets canOpen pass its free-day test for a single course. id
     * must be non-null.
     */
    public void loadFreeDateFromLocalDB() {
        if (freeDate == null) {
            String today = DateUtils2.formatNowWith(DateUtils2.compactDateFormat);
            String freeCourseId = FreeCourseRecorder.getInstance(App.appContext).get(today);
            if (this.id.equals(freeCourseId)) {
                freeDate = today;
            }
        }

    }

    //</editor-fold>


    public String getAnalyzeLabel(boolean show) {
        if (show) {
            return (isSingle()) ? "single_show" : "package_show";
        } else {
            return (isSingle()) ? "single_click" : "package_click";
        }
    }


    @Override
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Builds a top-right to bottom-left gradient from gradientEnd to gradientStart.
     * Color.parseColor throws on a null or malformed colour, and that falls back to the default
     * placeholder.
     */
    @Override
    public Drawable getPlaceHolderDrawable() {
        try {
            return new GradientDrawable(GradientDrawable.Orientation.TR_BL,
                    new int[]{Color.parseColor(gradientEnd), Color.parseColor(gradientStart)});
        } catch (Exception e) {
            return getDefaultPlaceHolderDrawable();
        }
    }

    /**
     * Both ends use the same colour, so the gradient draws as one flat grey; plain white is the
     * last fallback.
     */
    public static Drawable getDefaultPlaceHolderDrawable() {
        try {
            return new GradientDrawable(GradientDrawable.Orientation.TR_BL,
                    new int[]{Color.parseColor("#7D7984"), Color.parseColor("#7D7984")});
        } catch (Exception e) {
            return new ColorDrawable(Color.WHITE);
        }
    }

    /**
     * Copies only the gradient colours and the default audio type; a null argument changes
     * nothing.
     */
    public void copyPropertiesValue(Course courseFromHttp) {
        if (null != courseFromHttp) {
            this.gradientStart = courseFromHttp.gradientStart;
            this.gradientEnd = courseFromHttp.gradientEnd;
            this.defaultAudioType = courseFromHttp.defaultAudioType;
            this.defaultAudioType = courseFromHttp.defaultAudioType;
        }
    }

    /**
     * Ids are compared ignoring case, with the other course's id trimmed. This course's id must be
     * non-null, and so must the other's.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Course){

            Course targetCourse = (Course) obj;
            return this.id.equalsIgnoreCase(targetCourse.getId().trim());

        }else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Equal courses have the same id up to case and surrounding spaces.
        return id == null ? 0 : id.trim().toLowerCase(Locale.ROOT).hashCode();
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCardImg(String cardImg) {
        this.cardImg = cardImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<CourseSession> getSessions() {
        return sessions;
    }

    public String getGradientStart() {
        return gradientStart;
    }

    public void setGradientStart(String gradientStart) {
        this.gradientStart = gradientStart;
    }

    public String getGradientEnd() {
        return gradientEnd;
    }

    public void setGradientEnd(String gradientEnd) {
        this.gradientEnd = gradientEnd;
    }

    public void setFreeDate(String freeDate) {
        this.freeDate = freeDate;
    }

    public void setFreeDescription(String freeDescription) {
        this.freeDescription = freeDescription;
    }

    public String getFreeBackground() {
        return freeBackground;
    }

    public void setFreeBackground(String freeBackground) {
        this.freeBackground = freeBackground;
    }

    public void setButtonImg(String buttonImg) {
        this.buttonImg = buttonImg;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getSessionDuration() {
        return sessionDuration;
    }

    /**
     * Overwrites display content, the session list, the count, name, audio type, free count and
     * type with the other course's values. The sessions list is shared by reference. id, progress,
     * freeDate, categoryName, buttonImg, freeBackground and the selection and download flags are
     * kept. A null argument changes nothing.
     */
    public void copyPropertiesValueFromAbTest(Course courseFromHttp) {
        if (null != courseFromHttp) {

            // background
            this.gradientStart = courseFromHttp.gradientStart;
            this.gradientEnd = courseFromHttp.gradientEnd;
            this.backgroundImg = courseFromHttp.backgroundImg;

            this.description = courseFromHttp.description;
            this.bannerImg = courseFromHttp.bannerImg;

            this.cardImg = courseFromHttp.cardImg;


            this.sessions = courseFromHttp.sessions;

            this.sessionCount = courseFromHttp.sessionCount;
            this.name = courseFromHttp.name;
            this.defaultAudioType = courseFromHttp.defaultAudioType;
            this.freeCount = courseFromHttp.freeCount;
            this.type = courseFromHttp.type;

        }
    }
}
