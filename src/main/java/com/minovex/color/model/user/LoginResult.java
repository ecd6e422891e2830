/*
 * Holds a login response, made of the user record and flags for new user, promotion and VIP
 * status, each read through a getter.
 */
package com.minovex.color.model.user;

public class LoginResult {
    private boolean isNewUser;
    private boolean isPromote;
    private User userInfo;
    private boolean isVip;

    public boolean isVip() {
        return isVip;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public boolean isPromote() {
        return isPromote;
    }

    @Override
    public String toString() {
        // The user is printed through its own toString, or as null when absent.
        return "LoginResult{" +
                "userInfo=" + userInfo +
                ", isNewUser=" + isNewUser +
                ", isPromote=" + isPromote +
                ", isVip=" + isVip +
                '}';
    }
}
