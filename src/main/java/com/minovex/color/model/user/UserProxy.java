/*
 * Keeps the logged-in user in a process-wide singleton and mirrors it to a JSON file in the app's
 * files directory. The constructor restores the user from that file once, so login state survives
 * restarts. Login replaces the user and rewrites the file, and logout clears both. A null user
 * means logged out, and isLogin and getUserId follow that rule.
 */
package com.minovex.color.model.user;

import com.google.gson.Gson;
import com.minovex.color.App;
import com.minovex.color.utils.io.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UserProxy implements UserSubject {
    private static UserProxy inst;

    private File localCacheFile;
    private User real;

    private UserProxy() {
        localCacheFile = new File(App.appContext.getFilesDir(), "user.txt");

        User cache = null;

        // A missing file or any read or parse error leaves the user null, so the app starts logged
        // out.
        if (localCacheFile.isFile()) {
            try {
                InputStream inputStream = new FileInputStream(localCacheFile);
                String userJson = StreamUtils.readString(inputStream, "UTF-8");
                Gson gson = new Gson();
                cache = gson.fromJson(userJson, User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cache != null) {
            real = cache;
        }
    }

    @Override
    public void login(User user) {
        // A null argument is ignored, so it keeps the current user instead of logging out.
        if (null != user) {
            real = user;
            writeUserToLocalCache();
        }
    }

    public boolean isLogin() {
        return real != null;
    }

    public User getUser() {
        return real;
    }

    public String getUserId() {
        return isLogin() ? real.getUserId() : null;
    }

    @Override
    public void logout() {
        real = null;
        // Deleting the file keeps the next launch from restoring this user.
        localCacheFile.delete();
    }

    private void writeUserToLocalCache() {
        // Login only calls this after setting a non-null user, so the guard just keeps a null from
        // being written.
        if (real == null) return;

        try {
            String userJson = new Gson().toJson(real);
            OutputStream outputStream = new FileOutputStream(localCacheFile);
            StreamUtils.writeString(userJson, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static UserProxy getInstance() {
        // 双检锁创建单例
        if (inst == null) {
            synchronized (UserProxy.class) {
                // 进入同步块后再检测一次，如果仍是null，才创建实例
                if (inst == null) {
                    inst = new UserProxy();
                }
            }
        }
        return inst;
    }
}
