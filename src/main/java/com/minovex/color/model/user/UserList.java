/*
 * Carries users as follower and followee lists, together with their paging data.
 */
package com.minovex.color.model.user;

import com.minovex.color.common.model.other.Paging;

import java.util.List;

public class UserList {
    private List<User> followers;
    private Paging paging;
    private List<User> followees;

    public List<User> getFollowers() {
        return followers;
    }

    public Paging getPaging() {
        return paging;
    }

    public List<User> getFollowees() {
        return followees;
    }
}
