/*
 * Provides the process-wide user identity. init either restores uid and token from Preferences and
 * sends an auto-login request, or asks the server for a new user when either value is missing. A
 * fetched user goes into the user field and is saved under UID_KEY and TOKEN_KEY. fetchUid answers
 * at once when a user is set; otherwise it registers a callback and starts a fetch only if none is
 * pending. fetchUid and the network callbacks share the fetching flag and the callback field.
 */
package com.garrezo.minisdk.user;

import android.text.TextUtils;

import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.net.ApiClient;
import com.garrezo.minisdk.net.ResponseCallback;
import com.garrezo.minisdk.device.DeviceInfo;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.Preferences;

public class UserService {
    public static final String TAG = "UserService";
    public static final String UID_KEY = "UID";
    public static final String TOKEN_KEY = "TOKEN";
    public UniqueUser user;
    public boolean fetching;
    public ResultCallback<String> callback;
    public static UserService instance;

    public UserService() {
    }

    /**
     * Creates the shared instance on the first call; currentUid reads through it.
     */
    public static UserService getInstance() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }

    /**
     * 初始化用户服务：本地已有用户信息时自动登录，否则从服务器获取用户信息
     */
    public void init() {
        Logger.d(TAG, "初始化用户服务");
        String uid = Preferences.getString(UID_KEY);
        String token = Preferences.getString(TOKEN_KEY);
        // Both values must be present; a uid without a token, or a token without a uid, leads to a
        // fresh fetch.
        if (TextUtils.isEmpty(uid)  || TextUtils.isEmpty(token)) {
            fetchUserFromRemote();
        }else {
            user = new UniqueUser(uid,token);
            autoLogin();
        }
    }

    private void autoLogin() {
        // Only the uid is sent, and the returned user is only logged, so user keeps the restored
        // values.
        ApiClient.getApiService().autoLogin(user.getUid()).enqueue(new ResponseCallback<UniqueUser>() {
            @Override
            public void onSuccess(UniqueUser result) {
                Logger.d(TAG,"自动登录成功");
            }
            @Override
            public void onError(String errorMessage) {
                Logger.d(TAG,"自动登录失败："+errorMessage);
            }
        });
    }

    /**
     * Null until init has restored a user or a fetch has succeeded.
     */
    public static String currentUid() {
        UniqueUser user = getInstance().user;
        if (user != null) {
            return user.getUid();
        }
        return null;
    }

    /**
     * 从服务器请求用户信息并保存 uid 和 token
     */
    private void fetchUserFromRemote() {
        Logger.d(TAG, "getUserFromRemote: 从服务器获取用户信息");
        // Set before the request so fetchUid does not start a second one while this one is
        // pending.
        fetching = true;
        ApiClient.getApiService().getUser(DeviceInfo.getBrand(), DeviceInfo.getDeviceModel()).enqueue(new ResponseCallback<UniqueUser>() {
            @Override
            public void onSuccess(UniqueUser remoteUser) {
                Logger.d(TAG, "从服务器获取用户信息成功：" + remoteUser.getUid());
                fetching = false;
                user = remoteUser;
                Preferences.putString(UID_KEY, remoteUser.getUid());
                Preferences.putString(TOKEN_KEY, remoteUser.getToken());
                // Only the most recently registered callback is told, and it stays set after being
                // called.
                if (callback != null) {
                    callback.onSucceed(remoteUser.getUid());
                }
            }

            @Override
            public void onError(String errorMessage) {
                fetching = false;
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * For example, two calls made while no user exists store the second callback over the first
     * and start one request, so only the second hears the result.
     */
    public void fetchUid(ResultCallback<String> callback) {
        if (user != null) {
            callback.onSucceed(user.getUid());
            return;
        }
        this.callback = callback;
        if (!fetching) {
            fetchUserFromRemote();
        }
    }
}
