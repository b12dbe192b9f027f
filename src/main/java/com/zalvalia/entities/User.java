/*
 * Plain serializable holder for a stored user's id, names, portrait URL, phone and uFrom.
 * UserLocal keeps it as JSON, and RechargeSuccessFragment reads uFrom and phone to decide whether
 * to offer phone binding.
 */
package com.zalvalia.entities;

import java.io.Serializable;

/**
 * The user stored on the device. uFrom 10 is an account the app created for this install; an
 * empty phone means no phone is bound.
 */
public class User implements Serializable {
    /**
     * A fixed serialization version, so Java serialization keeps accepting User objects written
     * before compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String username;
    private String nickname;
    private String headportraitUrl;
    /**
     * Starts as "" and setPhone maps null to "", so callers can compare getPhone() with ""
     * directly.
     */
    private String phone = "";
    private int uFrom;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadportraitUrl() {
        return headportraitUrl;
    }

    public void setHeadportraitUrl(String headportraitUrl) {
        this.headportraitUrl = headportraitUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }

    public int getuFrom() {
        return uFrom;
    }

    public void setuFrom(int uFrom) {
        this.uFrom = uFrom;
    }
}
