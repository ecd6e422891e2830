package com.minovex.color.ui.me

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.minovex.color.R
import com.minovex.color.utils.display.ActivityUtils
import com.minovex.firebase.auth.AuthProvider
import com.tencent.b.a.d.c_2
import com.tencent.b.a.f.b_2
import com.tencent.b.a.f.e

class WechatLogin(private val context: Context) : AuthProvider() {
    private var api: b_2? = null

    init {
        registerWechat(context)
    }

    /**
     * Failures are only printed; api then stays null and startSignIn returns without action.
     */
    private fun registerWechat(context: Context) {
        try {
            api = e.a(context, "YOUR_WECHAT_APP_ID", true)
            api?.a("YOUR_WECHAT_APP_ID")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun startSignIn() {
        Log.e("wechat", "doLogin")
        if (api == null) {
            return
        }
        // If this check fails, loading is hidden and a toast shown instead of sending the request.
        if (!api!!.a()) {
            ActivityUtils.hideLoading()
            Toast.makeText(context, context.getString(R.string.no_wechat), Toast.LENGTH_SHORT).show()
            return
        }
        val req = c_2.a_2()
        req.c = "snsapi_userinfo"
        req.d = "app_wechat_login"
        api?.a(req)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TODO("not implemented")
    }


}
