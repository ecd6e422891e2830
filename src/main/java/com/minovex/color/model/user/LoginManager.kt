/*
 * Builds a JSON sign-in body with the given type and ID token, then passes it with the caller's
 * callback to the inherited writeData.
 */
package com.minovex.color.model.user

import com.minovex.color.common.http.request.HttpRequest
import org.json.JSONObject

class LoginManager : HttpRequest("/peace/v1/oauth/sign_in", false) {

    fun doLogin(idToken: String, type: String = "firebase", listener: HttpRequest.DataCallback) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("type", type)
            jsonObject.put("idToken", idToken)

            writeData(jsonObject.toString(), listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
