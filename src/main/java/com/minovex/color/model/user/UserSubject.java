package com.minovex.color.model.user;

/**
 * Holder of the current user: login makes the user current, logout clears it.
 */
public interface UserSubject {
    void login(User user);

    void logout();
}
