/*
 * Signs a user in to the app server with a token and then brings local state in line with that
 * account. doLoginToColorServer sends the token through LoginManager, fills a User from the parsed
 * LoginResult and hands it to handleLoginFinish. On cancel or failure it goes to handleLoginLost
 * instead. handleLoginFinish registers the user with UserProxy, then either runs a full data sync
 * for new users or rebuilds local meditation data for returning ones. It then posts login and
 * user-info events, notifies the listener, shows a toast and records analytics.
 */
package com.minovex.color.model.user

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.minovex.color.App
import com.minovex.color.R
import com.minovex.color.common.CommonDataManager
import com.minovex.color.common.event.MyMeditationListChangedEvent
import com.minovex.color.common.event.UserLoginStateChangedEvent
import com.minovex.color.common.event.UserInfoChangedEvent
import com.minovex.color.common.data.DataSyncManager
import com.minovex.color.common.http.request.HttpRequest
import com.minovex.color.common.model.MeditationAnalyzeData
import com.minovex.color.model.me.CourseHistoryData
import com.minovex.color.model.me.OnGoingManager
import com.minovex.color.utils.analytics.AnalyticsTracker
import com.minovex.color.utils.display.JsonUtils
import com.minovex.firebase.auth.AuthProvider
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

object WechatLoginHelper {

    /**
     * Sent as the login type and reported as the analytics platform. Nothing shown here reassigns
     * it, so both always carry "weixin".
     */
    private var mLastLoginChannel = "weixin"

    fun doLoginToColorServer(context: Activity, token: String, listener: LoginCompleteListener) {
        Log.e("wechat", "doLoginToColorServer")
        LoginManager().doLogin(token, mLastLoginChannel, object : HttpRequest.DataCallback() {
            override fun onDataSuccess(flag: Boolean, jsonString: String) {
                Log.e("wechat", "doLoginToColorServer onDataSuccess")
                // The user object comes from the response, and the fields below are copied onto it
                // from the response's top-level flags, so the server's flags take precedence.
                val loginResult = JsonUtils.fromJson(jsonString, LoginResult::class.java)
                Log.e("wechat", "loginResult = " + loginResult.toString())
                val user = loginResult.userInfo
                // Keeps the token the caller sent, not one taken from the response.
                user.setToken(token)
                user.id = loginResult.userInfo.userId
                user.isNewUser = loginResult.isNewUser
                user.isPromote = loginResult.isPromote
                user.setVip(loginResult.isVip)

                handleLoginFinish(context, user, jsonString, listener)
            }

            override fun onDataCancel(error: String?) {
                Log.e("wechat", "doLoginToColorServer onDataCancel")
                Log.e("wechat", "onDataCancel error = " + error)
                handleLoginLost(context, listener)
            }

            override fun onDataFailed(message: String?) {
                Log.e("wechat", "doLoginToColorServer onDataFailed")
                Log.e("wechat", "onDataFailed message = " + message)
                handleLoginLost(context, listener)
            }

        })
    }


    /**
     * The data argument is the raw login response, which is reused below to build the meditation
     * data for a returning user.
     */
    private fun handleLoginFinish(context: Context, userInfo: User, data: String, listener: LoginCompleteListener?) {
        UserProxy.getInstance().login(userInfo)

        if (userInfo.isNewUser) {
            // Only new users are synced. Their local data is kept as is rather than cleared.
            DataSyncManager().syncAll(context)
        } else {
            // The old local data is wiped before the account's meditation data is saved. Without
            // this, another account's records would stay mixed in.
            CommonDataManager.clearAllData()
            CommonDataManager.getInstance().saveMeditationData(MeditationAnalyzeData.createFromLogin(data))
            OnGoingManager(userInfo.userId).getData(object : HttpRequest.DataCallback() {
                override fun onDataSuccess(flag: Boolean, jsonString: String) {
                    // The database write runs on a new thread. MyMeditationListChangedEvent is
                    // posted from that thread only after the write ends, so subscribers read the
                    // stored list.
                    object : Thread() {
                        override fun run() {
                            CourseHistoryData.saveMyMeditationToDB(jsonString)
                            EventBus.getDefault().post(MyMeditationListChangedEvent())
                        }
                    }.start()
                }

                // Errors here are ignored, so the login still counts as finished even without
                // course history.
                override fun onDataCancel(error: String?) {
                }

                override fun onDataFailed(message: String?) {
                }

            })
        }

        // These events are posted right after the sync or history request starts. They do not wait
        // for either one to finish.
        EventBus.getDefault().post(UserLoginStateChangedEvent())
        EventBus.getDefault().post(UserInfoChangedEvent())

        listener?.onLoginComplete()

        Toast.makeText(context, R.string.welcome_login_success, Toast.LENGTH_SHORT).show()
        AnalyticsTracker.trackEventWithValues("LoginSuccess", "platform", mLastLoginChannel)
        MobclickAgent.onEvent(App.appContext, "__cust_event_5")
    }

    /**
     * The listener gets the same onLoginComplete call as on success, so it cannot tell the two
     * outcomes apart. Signing out of every provider drops the half-finished sign-in.
     */
    private fun handleLoginLost(context: Context, listener: LoginCompleteListener?) {
        listener?.onLoginComplete()
        Toast.makeText(context, R.string.welcome_login_lost, Toast.LENGTH_SHORT).show()
        AuthProvider.signOutAll()
    }


    interface LoginCompleteListener {
        fun onLoginComplete()
    }

}
