/*
 * Downloads a course's session audio files with FileDownloader and reports progress and completion
 * to a CourseDownloadListener. initDownloadData has to run before downloadCourse: it turns the
 * course's sessions into SessionDownLoadBean entries and sums their sizes in the background.
 * downloadCourse then records the course and its files in TasksManagerDBController and queues
 * every file under one shared FileDownloadListener. That listener marks files done, computes the
 * overall percentage, and posts DownloadSucceedEvent once the database reports the course
 * finished. pauseAll and updateDownloadData write the last rounded percentage back to the
 * database.
 */
package com.minovex.color.model.course.download

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.minovex.color.common.event.DownloadSucceedEvent
import com.minovex.color.model.course.Course
import com.minovex.color.model.course.SessionDownLoadBean
import com.minovex.color.model.user.User
import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import org.greenrobot.eventbus.EventBus

/**
 * listener receives all UI callbacks; it is nullable so detachView can cut the presenter off from
 * the screen.
 */
class CourseDownLoadPresenter(var listener: CourseDownloadListener?) {
    /**
     * Holds the course and session task records; doSuccess marks one file as finished, and
     * currentCourseTaskDownloaded reads the course's state back.
     */
    private var dbController: TasksManagerDBController? = TasksManagerDBController()
    private var sessionDownLoadBeans: List<SessionDownLoadBean>? = null
    private val TAG = "CourseDownLoadPresenter"
    private var downloadListener: FileDownloadListener? = null
    private var context: Context? = null
    private var mCourse: Course? = null
    /**
     * Set to true by getDownLoadBean when it meets a paid session for a non-VIP user; no shown
     * code sets it back to false.
     */
    private var needVip = false
    @Volatile var totalBytes: Long = 0

    /**
     * Downloads the list built by the last initDownloadData call; if that list is null, only the
     * course record is added and no file is queued. The result is always true.
     */
    fun downloadCourse(context: Context?, mCourse: Course?): Boolean {
        Log.e("Jdoe_continue", "downloadCourse")
        this.context = context
        this.mCourse = mCourse
        startDownLoad(sessionDownLoadBeans)
        return true
    }

    /**
     * VIP users never need to pay; for others the answer depends on what getDownLoadBean found.
     */
    fun needPay(): Boolean {
        return if (User.isVipUser()) {
            false
        } else {
            needVip
        }
    }

    fun continueDownload(context: Context?, course: Course?): Boolean {
        // Pausing first stops tasks from an earlier run; their callbacks are filtered out anyway
        // once startDownLoad creates a new listener.
        FileDownloader.getImpl().pauseAll()
        var controller = TasksManagerDBController()
        var currentCourseTaskDownloaded = controller.currentCourseTaskDownloaded(course?.id)
        // Returns false once the course's tasks are all recorded as downloaded. Otherwise every
        // file is queued again; those already stored complete at once and count as done.
        if (currentCourseTaskDownloaded) {
            return false
        } else {
            Log.e(
                "xxxxxxxx",
                "continueDownload - " + currentCourseTaskDownloaded + " -- " + progress
            )
            downloadCourse(context, course)
            return true
        }

    }

    /**
     * When getDownLoadBean returns null for a paid course, taskCount becomes null, and the
     * progress callback then divides by 1.
     */
    fun initDownloadData(course: Course?) {
        sessionDownLoadBeans = getDownLoadBean(course)
        taskCount = sessionDownLoadBeans?.size
        // totalBytes is the sum of the files' sizes as the server answers a HEAD request for each,
        // asked off the main thread; it keeps the previous sum until all answers are in.
        val beans = sessionDownLoadBeans
        Thread {
            var bytes = 0L
            beans?.forEach {
                try {
                    val connection = URL(it.url).openConnection() as HttpURLConnection
                    connection.requestMethod = "HEAD"
                    // HttpURLConnection reports -1 when the length is unknown; clamping to 0 keeps
                    // such a file from lowering the sum.
                    bytes += Math.max(connection.contentLength, 0)
                    connection.disconnect()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            totalBytes = bytes
        }.start()
    }

    /**
     * Resets doneCount and builds a fresh listener on each call, so the progress arithmetic counts
     * only this run's files.
     */
    private fun startDownLoad(sessionDownLoadBeans: List<SessionDownLoadBean>?) {
        if (dbController != null) dbController!!.addCourseTask(mCourse)
        // Callbacks in completed and progress compare the task's listener with this field, so
        // tasks queued by an earlier call are ignored.
        downloadListener = createListener()
        doneCount = 0
        sessionDownLoadBeans?.forEach {
            if (dbController != null)
                dbController!!.addSessionTask(it)
            val task = FileDownloader.getImpl().create(it.url)
            // The bean is stored as the tag so completed can mark that exact file in the database;
            // each failed file is retried up to three times, with progress callbacks at least 30
            // ms apart.
            task.setPath(it.path.absolutePath)
                .setTag(it)
                .setListener(downloadListener)
                .setAutoRetryTimes(3)
                .setCallbackProgressMinInterval(30)
                .asInQueueTask().enqueue()
        }
        // queued tasks run one after another
        FileDownloader.getImpl().start(downloadListener, true)
    }

    fun hasDownLoaded(course: Course?): Boolean {
        // Matches by id among all stored courses; a null course compares each stored id with null.
        return TasksManagerDBController().allCourseData.any { it.id == course?.id }
    }

    /**
     * Overall fraction done, from 0 to 1, as computed by the latest progress callback.
     */
    private var progress = 0.0
    /**
     * progress rounded to two places; updateDownloadData stores it times 100.
     */
    private var result = 0.0
    /**
     * Incremented each time the course is reported complete; updateDownloadData reads it to decide
     * whether to write.
     */
    private var completeCount = 0
    // files of the latest startDownLoad finished so far
    private var doneCount = 0
    /**
     * File count from initDownloadData, used as the divisor for progress.
     */
    private var taskCount: Int? = null

    private fun createListener(): FileDownloadListener {
        return object : FileDownloadListener() {
            override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            }

            override fun completed(task: BaseDownloadTask) {
                if (task.listener != this@CourseDownLoadPresenter.downloadListener) return
                // The tag was set in startDownLoad, so it is always a SessionDownLoadBean for
                // tasks that pass the listener check.
                val bean = task.tag as SessionDownLoadBean
                dbController?.doSuccess(bean)
                doneCount++
                // Completion is reported once no session task of the course is left in the database.
                if (dbController?.currentCourseTaskDownloaded(bean.courseId) != true) {
                    return
                }
                completeCount++
                Log.e("xxxxxxxx", "################################ completed = " + completeCount)
                if (completeCount > 0) {
                    listener?.completed()
                    EventBus.getDefault().post(DownloadSucceedEvent())
                }
            }

            /**
             * Unlike completed and progress, paused, warn and error are forwarded without checking
             * the task's listener, so tasks from earlier runs reach the UI too.
             */
            override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                listener?.paused(task, soFarBytes, totalBytes)
            }

            override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                if (task.listener != this@CourseDownLoadPresenter.downloadListener) return
                // The finished files plus this file's byte ratio (0 while its size is unknown, -1),
                // over the file count, rounded half-up to two places: 2 of 4 files done and half of
                // the third gives 0.63, reported as 63.
                val ratio = if (totalBytes > 0) soFarBytes.toDouble() / totalBytes else 0.0
                progress = (doneCount + ratio) / (taskCount ?: 1)
                // BigDecimal takes the double's exact binary value before rounding half-up to two
                // decimals.
                result = BigDecimal(progress).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
                if (totalBytes != 0) {
                    Log.e("xxxxxxxx", "${soFarBytes.toDouble() / totalBytes}， $progress ， $taskCount=${listener == null}---$result" + " ^^ " + completeCount)
                }
                // The UI receives a whole percentage from 0 to 100.
                listener?.progress(task, (result * 100).toInt())
            }

            override fun blockComplete(task: BaseDownloadTask?) {
            }

            override fun warn(task: BaseDownloadTask) {
                listener?.warn(task)
            }

            override fun connected(
                task: BaseDownloadTask?,
                etag: String?,
                isContinue: Boolean,
                soFarBytes: Int,
                totalBytes: Int
            ) {
            }

            override fun error(task: BaseDownloadTask, e: Throwable) {
                listener?.error(task, e)
            }

            override fun retry(
                task: BaseDownloadTask?,
                ex: Throwable?,
                retryingTimes: Int,
                soFarBytes: Int
            ) {
            }
        }
    }

    /**
     * Pauses every FileDownloader task, not only this course's, then saves the percentage; any
     * exception is printed and ignored.
     */
    fun pauseAll() {
        try {
            FileDownloader.getImpl().pauseAll()
            updateDownloadData(mCourse)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun updateDownloadData(course: Course?) {
        Log.e("xxxxxxxx", "progress = " + result * 100)
        // A course whose completion has been reported exactly once keeps its record; otherwise
        // result 0.63 is stored as 63.0.
        if (completeCount != 1)
            TasksManagerDBController().updateCourseTask(course, result * 100)
    }

    /**
     * Returns the last non-empty segment after a slash, e.g. "a/b/y.mp3/" gives "y.mp3". For "/"
     * every segment is empty, so indexing throws, and the catch leaves the whole url as the name.
     */
    private fun getFileName(url: String): String {
        if (TextUtils.isEmpty(url)) return url
        var fileName = url
        try {
            val split = url.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            fileName = split[split.size - 1]
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return fileName
    }


    /**
     * Builds one bean per file to fetch. A null course or null session list yields an empty list.
     * Returns null, dropping beans already collected, as soon as a non-free session meets a
     * non-VIP user, because return inside the inline forEach leaves the whole function.
     */
    private fun getDownLoadBean(course: Course?): MutableList<SessionDownLoadBean>? {
        var sessionBeans = mutableListOf<SessionDownLoadBean>()
        val sessions = course?.sessions
        if (course != null && sessions != null) {
            // "female" picks the f variant of each session's audio; any other value, including
            // null, picks m.
            val voiceTone = course.defaultAudioType

            sessions.forEach { session ->
                if (!session.isFree && !User.isVipUser()) {
                    needVip = true
                    return null
                }

                // 下载会话的主音频
                try {
                    val audio = session.audioV2
                    val bean = if ("female" == voiceTone) audio.f else audio.m
                    // With no variant for the chosen voice, the session's default audio and
                    // duration are used instead.
                    if (bean == null) {
                        SessionDownLoadBean(
                            course.id,
                            session.id,
                            session.defaultAudio,
                            course.getSessionLocalStorageFile(getFileName(session.defaultAudio)),
                            session.defaultDuration
                        ).run { sessionBeans.add(this) }
                        // Skips only this session; the loop moves on to the next one.
                        return@forEach
                    }
                    // A session can add up to three files, one each for session5, session10 and
                    // session15, and a variant with an empty url is skipped.
                    bean.session5?.let {
                        if (!TextUtils.isEmpty(it.url))
                            SessionDownLoadBean(
                                course.id,
                                session.id,
                                it.url,
                                course.getSessionLocalStorageFile(getFileName(it.url)),
                                it.duration
                            ).run { sessionBeans.add(this) }
                    }
                    bean.session10?.let {
                        if (!TextUtils.isEmpty(it.url))
                            SessionDownLoadBean(
                                course.id,
                                session.id,
                                it.url,
                                course.getSessionLocalStorageFile(getFileName(it.url)),
                                it.duration
                            ).run { sessionBeans.add(this) }
                    }
                    bean.session15?.let {
                        if (!TextUtils.isEmpty(it.url))
                            SessionDownLoadBean(
                                course.id,
                                session.id,
                                it.url,
                                course.getSessionLocalStorageFile(getFileName(it.url)),
                                it.duration
                            ).run { sessionBeans.add(this) }
                    }
                } catch (e: Exception) {
                    // Any exception while reading audioV2 falls back to the default audio. Beans
                    // added before the exception stay in the list, so such a session can
                    // contribute both.
                    SessionDownLoadBean(
                        course.id,
                        session.id,
                        session.defaultAudio,
                        course.getSessionLocalStorageFile(getFileName(session.defaultAudio)),
                        session.defaultDuration
                    )
                        .run {
                            sessionBeans.add(this)
                        }
                }
            }
        }
        return sessionBeans
    }


    /**
     * Stops callbacks to the screen but leaves queued downloads running.
     */
    fun detachView() {
        listener = null
    }

    /**
     * progress receives a whole percentage from 0 to 100 for the whole course, not for the single
     * task passed in.
     */
    interface CourseDownloadListener {
        fun completed()
        fun progress(task: BaseDownloadTask, percent: Int)
        fun error(task: BaseDownloadTask?, e: Throwable?)
        fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int)
        fun warn(task: BaseDownloadTask?)
    }
}
