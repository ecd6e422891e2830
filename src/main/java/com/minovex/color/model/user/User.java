package com.minovex.color.model.user;

import com.minovex.color.App;
import com.minovex.color.common.billing.BillingManager;
import com.minovex.color.utils.display.PreferenceUtils;

/**
 * A signed-in user, as the server sends it in the login answer's userInfo. The sign-in token, the
 * email and the login flags are set on it afterwards, and UserProxy keeps it in user.txt with
 * Gson.
 */
public class User {
    private String id;
    private String userId;
    private String name;
    private String avatar;
    private String email;
    private String token;
    private boolean isNewUser;
    private boolean isPromote;
    private boolean isVip;

    /**
     * True when the user has paid: the logged-in user's server VIP flag, a Google Play purchase
     * (google market only), or a confirmed WeChat payment (pref "last_record_is_vip").
     */
    public static boolean isVipUser() {
        User user = UserProxy.getInstance().getUser();
        return (user != null && user.isVip)
                || (App.isGoogleChannel() && BillingManager.getInstance().isVip())
                || PreferenceUtils.getBoolean2("last_record_is_vip", false);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean newUser) {
        isNewUser = newUser;
    }

    public boolean isPromote() {
        return isPromote;
    }

    public void setPromote(boolean promote) {
        isPromote = promote;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }
}
