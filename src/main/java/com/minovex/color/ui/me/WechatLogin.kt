/*
 * Signs in through the WeChat Open SDK as an AuthProvider. init creates the API and registers the
 * app; if that throws, api stays null and startSignIn returns without doing anything. startSignIn
 * checks that the WeChat app is installed, otherwise hides the loading indicator and shows a
 * toast, and then sends a SendAuth request.
 */
package com.minovex.color.ui.me

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

import com.minovex.color.R
import com.minovex.color.utils.display.ActivityUtils
import com.minovex.firebase.auth.AuthProvider
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WechatLogin(private val context: Context) : AuthProvider() {
    private var api: IWXAPI? = null

    init {
        registerWechat(context)
    }

    private fun registerWechat(context: Context) {
        try {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
            api?.registerApp("YOUR_WECHAT_APP_ID")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun startSignIn() {
        Log.e("wechat", "doLogin")
        if (api == null) {
            return
        }
        if (!api!!.isWXAppInstalled()) {
            ActivityUtils.hideLoading()
            Toast.makeText(context, context.getString(R.string.no_wechat), Toast.LENGTH_SHORT).show()
            return
        }
        val req = SendAuth.Req()
        // The snsapi_userinfo scope asks for the user's profile; WeChat returns the state string
        // with its response so the reply can be matched to this request.
        req.scope = "snsapi_userinfo"
        req.state = "app_wechat_login"
        api?.sendReq(req)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TODO("not implemented")
    }


}
