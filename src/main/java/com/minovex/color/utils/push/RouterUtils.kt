/*
 * Turns "peace" deep-link strings from push notifications into app navigation. getPendingIntent
 * builds the notification's tap target: a valid action URL yields MainActivity with
 * ActionEntryActivity on top of it, carrying the URL and the "from" tag; anything else yields
 * plain MainActivity. When it runs, ActionEntryActivity calls parseActionUrl to read the query
 * parameters into an ActionModel, then calls actionJump to open the screen named by its page
 * value.
 */
package com.minovex.color.utils.push

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.minovex.color.common.event.ShowListEvent
import com.minovex.color.common.event.ShowNewContentEvent
import com.minovex.color.common.ui.FullActivity
import com.minovex.color.model.common.ActionModel
import com.minovex.color.model.sound.MeditationSound
import com.minovex.color.ui.main.MainActivity
import com.minovex.color.ui.subscription.SubscriptionActivity
import org.greenrobot.eventbus.EventBus

object RouterUtils {
    fun getPendingIntent(context: Context, strAction: String?, from: String): PendingIntent {
        Log.d("RouterUtils", "getPendingIntent")
        if (isAction(strAction)) {
            try {
                val mainIntent = Intent(context, MainActivity::class.java)
                val actionIntent = Intent(context, ActionEntryActivity::class.java)
                actionIntent.action = Intent.ACTION_VIEW
                actionIntent.data = Uri.parse(strAction)
                actionIntent.putExtra("from", from)
                if (context !is Activity) {
                    actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // getActivities puts MainActivity under ActionEntryActivity in the back stack, so
                // the app's main screen remains once the trampoline finishes. With request code 0
                // and FLAG_UPDATE_CURRENT, a second notification with the same URL reuses the
                // PendingIntent and only its extras, such as "from", are updated. A different URL
                // gives a separate PendingIntent, because intent data is part of the match.
                return PendingIntent.getActivities(
                    context,
                    0,
                    arrayOf(mainIntent, actionIntent),
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            } catch (e: Exception) {
                // On any failure, control falls through to the plain MainActivity fallback below.
                e.printStackTrace()
            }
        }
        Log.d("RouterUtils", "getPendingIntent MainActivity")
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        return PendingIntent.getActivity(
            context,
            10001,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_ONE_SHOT
        )
    }

    private fun isAction(action: String?): Boolean {
        return try {
            if (action.isNullOrBlank()) {
                return false
            }
            var isAction = false
            try {
                val uri = Uri.parse(action)
                if (uri != null) {
                    if ("peace" == uri.scheme) {
                        isAction = true
                    }
                }
            } catch (e: Exception) {
                Log.e("RouterUtils", "isAction() Uri exception", e)
            }
            if (isAction) {
                return true
            }
            // This case-sensitive prefix check is reached only if the scheme test did not pass,
            // for example when Uri parsing threw.
            if (action.startsWith("peace:///page", false)) {
                return true
            }
            false
        } catch (e: Exception) {
            Log.e("RouterUtils", "isAction()", e)
            false
        }
    }

    fun actionJump(context: Context?, actionModel: ActionModel?) {
        Log.d("RouterUtils", "ActionJump jump")
        // With a null context or a null model, nothing happens.
        if (context != null && actionModel != null) {
            if (actionModel.page.isBlank()) {
                return
            }
            // Page values not listed below match no branch and open nothing.
            when (actionModel.page) {
                "newcontent" -> {
                    context.startActivity(Intent(context, MainActivity::class.java))
                    // The event is posted after MainActivity is asked to start, so it reaches only
                    // subscribers registered with the default EventBus.
                    EventBus.getDefault().post(ShowNewContentEvent())
                }
                "sleep" -> {
                    context.startActivity(Intent(context, MainActivity::class.java))
                    EventBus.getDefault().post(ShowListEvent(2, 0))
                }
                "package" -> {
                    val sessionId =
                        if (actionModel.sessionId.isNullOrBlank()) "0" else actionModel.sessionId
                    FullActivity.startCourseSessionDetails(
                        context,
                        actionModel.packageId,
                        sessionId,
                        ""
                    )
                }
                "single" -> FullActivity.startCourseDetailsById(
                    context,
                    actionModel.singleId,
                    0
                )
                "subscription_origin_freetrial" -> SubscriptionActivity.startFreeTrial(
                    context,
                    "push"
                )
                "subscription_origin_iap" -> SubscriptionActivity.startNormal(
                    context,
                    "push"
                )
                "subscription_3bar_freetrial" -> SubscriptionActivity.startFreeTrialNew(
                    context,
                    "push"
                )
                "sound" -> {
                    // With no soundId, the "sound" page opens nothing.
                    if (!actionModel.soundId.isNullOrEmpty()) {
                        // Only the id is filled in before the sound is handed to
                        // startSoundDetails.
                        val sound = MeditationSound()
                        sound.id = actionModel.soundId
                        FullActivity.startSoundDetails(context, sound)
                    }
                }
            }
        }
    }

    fun parseActionUrl(actionUrl: String): ActionModel? {
//        peace:///page?page=package&packageId=xxxx&sessionId=xxxx&soundId=xxxx
        if (actionUrl.isBlank()) {
            return null
        }
        val actionModel: ActionModel
        val uri = Uri.parse(actionUrl)
        val pageStr = uri.getQueryParameter("page")
        actionModel = ActionModel(pageStr!!)
        actionModel.packageId = uri.getQueryParameter("packageId") ?: ""
        actionModel.sessionId = uri.getQueryParameter("sessionId") ?: ""
        actionModel.soundId = uri.getQueryParameter("soundId") ?: ""
        actionModel.singleId = uri.getQueryParameter("singleId") ?: ""
        return actionModel
    }
}
