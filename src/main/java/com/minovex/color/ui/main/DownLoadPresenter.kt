/*
 * Watches network-change broadcasts and, when the network type changes while connected, either
 * resumes stored unfinished downloads or pauses all of them. The constructor registers the
 * receiver, so release must be called later to unregister it. resumeDownloads reads unfinished
 * tasks from TasksManagerDBController, enqueues each as a FileDownloader task tagged with its
 * SessionDownLoadBean, and starts the queue serially. The shared listener marks each completed
 * bean through dbController. On a connected type other than 1, downloads pause and a
 * DownloadPauseEvent is posted on EventBus if unfinished tasks remain.
 */
package com.minovex.color.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.Log

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.minovex.color.common.NetStateConstants
import com.minovex.color.common.event.DownloadPauseEvent
import com.minovex.color.model.course.SessionDownLoadBean
import com.minovex.color.model.course.download.TasksManagerDBController
import com.minovex.color.utils.analytics.NetworkUtils

import org.greenrobot.eventbus.EventBus

class  DownLoadPresenter(private val context: Context) {
    private var networkReceiver:NetworkReceiver?=null
    // Last network type seen by the receiver; -1 before the first broadcast
    private var networkType=-1
    private var listener:FileDownloadListener?=null
    private var dbController = TasksManagerDBController()
    init {
        registerNetworkReceiver()
    }
    fun resumeDownloads(){
        // A new listener is built on each call and shared by every task enqueued below and by the
        // start call, which runs the queue bound to that listener.
        listener= createListener()
        Log.e("NetworkReceiver","resumeDownloadTasks = "+TasksManagerDBController().allDownLoadingTask.size)
        val allDownLoadingTask = TasksManagerDBController().allDownLoadingTask
        val iterator = allDownLoadingTask.iterator()
        while (iterator.hasNext()) {
            val sessionDownLoadBean = iterator.next()
            // Each bean becomes a queued task with up to 3 automatic retries and progress
            // callbacks at least 30 ms apart; the bean is stored as the tag so completed can
            // recover it.
            FileDownloader.getImpl().create(sessionDownLoadBean.url)
                .setPath(sessionDownLoadBean.path.absolutePath)
                .setTag(sessionDownLoadBean)
                .setListener(listener)
                .setAutoRetryTimes(3)
                .setCallbackProgressMinInterval(30).asInQueueTask().enqueue()
        }
        // Runs the queued tasks one after another
        FileDownloader.getImpl().start(listener,true)
    }

    private fun createListener():FileDownloadListener{

       return  object :FileDownloadListener(){
            override fun warn(task: BaseDownloadTask) {

            }

            override fun completed(task: BaseDownloadTask) {
                // The cast relies on resumeDownloads having set the bean as the task tag.
                val session=task.tag as SessionDownLoadBean
                if (dbController != null) {
                    // Completion is the only callback that touches the database; errors, pauses,
                    // retries and progress are ignored by this listener.
                    dbController.doSuccess(session)
                }
            }

            override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

            }

            override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

            }

            override fun connected(
                task: BaseDownloadTask?,
                etag: String?,
                isContinue: Boolean,
                soFarBytes: Int,
                totalBytes: Int
            ) {

            }

            override fun retry(
                task: BaseDownloadTask?,
                ex: Throwable?,
                retryingTimes: Int,
                soFarBytes: Int
            ) {


            }

            override fun blockComplete(task: BaseDownloadTask?) {

            }

            override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {

            }

            override fun error(task: BaseDownloadTask, e: Throwable) {


            }

        }
    }
    fun pauseAllDownloads(){
        Log.e("NetworkReceiver","pauseAllDownloadTasks")
        try {
            // Exceptions from pauseAll are caught and printed, so they do not escape into
            // onReceive, which calls this.
            FileDownloader.getImpl().pauseAll()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    fun release(){
        Log.e("NetworkReceiver","releasePresenter")
        // The receiver was registered on this context in init, so this must be called once the
        // presenter is no longer used.
        context?.unregisterReceiver(networkReceiver)
    }
    private fun registerNetworkReceiver(){
        Log.e("NetworkReceiver","networkReceiverReceiver")
        networkReceiver= NetworkReceiver()
        val intentFilter= IntentFilter()
        // One app-defined action plus three platform network actions; a single change can fire
        // several of them, and the type comparison in onReceive drops the repeats.
        intentFilter.addAction(NetStateConstants.NET_STATE_CHANGE_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(networkReceiver,intentFilter)
    }
    inner class NetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only a type different from the last recorded one triggers work, so repeated
            // broadcasts for an unchanged state do nothing.
            if (networkType!= NetworkUtils.getNetworkType(context)){
                Log.e("NetworkReceiver2","NetworkReceiver = "+NetworkUtils.getNetworkType(context))
                if (NetworkUtils.isNetworkConnected(context)){
                    Log.e("NetworkReceiver","NetworkReceiver = "+"wifi")
                    // Network type 1 resumes the stored downloads; any other connected type pauses
                    // them.
                    if (NetworkUtils.getNetworkType(context)==1){
                        resumeDownloads()
                    }else{
                        Log.e("NetworkReceiver","NetworkReceiver != "+"wifi "+TasksManagerDBController().allDownLoadingTask.size)
                        pauseAllDownloads()
                        // The event is posted only when unfinished tasks exist, so listeners are
                        // not told of a pause when nothing was downloading.
                        if (TasksManagerDBController().allDownLoadingTask!=null&&TasksManagerDBController().allDownLoadingTask.size>0) {
                            EventBus.getDefault().post(DownloadPauseEvent())
                        }
                    }
                }
                // Recorded whether or not the network is connected, so the next broadcast is
                // compared against the latest type seen.
                networkType= NetworkUtils.getNetworkType(context)
            }
        }

    }
}
