/*
 * Holds a user id and session token, filled by Gson from the JSON fields "userid" and "sessionid"
 * and kept by UserService.
 */
package com.garrezo.minisdk.user;

import com.google.gson.annotations.SerializedName;

public class UniqueUser {
    @SerializedName("userid")
    public String uid;
    @SerializedName("sessionid")
    public String token;

    public UniqueUser() {
    }

    public UniqueUser(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "UniqueUser{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
