/*
 * An invisible trampoline activity that notification taps open through the PendingIntent from
 * RouterUtils.getPendingIntent. It logs the intent, records a "nofication_click" analytics event
 * whose type is the "from" extra, and for ACTION_VIEW intents with a data URL passes the parsed
 * ActionModel to RouterUtils.actionJump. It then finishes right away in onCreate.
 */
package com.minovex.color.utils.push

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.minovex.color.common.ui.BaseActivity
import com.minovex.color.utils.analytics.AnalyticsTracker
import com.minovex.color.utils.format.StringFormatUtils

class ActionEntryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("ActionEntryActivity", "ActionEntryActivity onCreate")
        if (intent != null) {
            handleIntent(intent)
        }
        // The activity finishes after routing, so the screen opened by actionJump, or MainActivity
        // beneath it, is what the user sees.
        finish()
    }

    private fun handleIntent(intent: Intent) {
        val action = intent.action
        val data = intent.dataString
        val scheme = intent.scheme
        val from = intent.getStringExtra("from")
        Log.e("ActionEntryActivity", "intent.action = $action")
        Log.e("ActionEntryActivity", "intent.data = $data")
        Log.e("ActionEntryActivity", "intent.scheme = $scheme")
        Log.e("ActionEntryActivity", "intent.from = $from")
        val bundle = Bundle()
        bundle.putString("type",from)
        bundle.putString("pushId", "")
        // The click is tracked before any action check, so intents with no action are counted too.
        AnalyticsTracker.trackEventWithBundle(
            "nofication_click",
            bundle
        )
        if (StringFormatUtils.isBlank(action)) {
            return
        }
        if (!action!!.isBlank() && action == Intent.ACTION_VIEW) {
            if (data!!.isBlank()) {
                return
            }
            // parseActionUrl can return null; actionJump does nothing in that case.
            val actionModel = RouterUtils.parseActionUrl(data)
            RouterUtils.actionJump(this, actionModel)
        }
    }
}
