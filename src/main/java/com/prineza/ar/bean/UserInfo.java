package com.prineza.ar.bean;

import java.io.Serializable;

/**
 * A member as the server sends it. phone is "" while no phone is bound. Serializable so it can go
 * into an Intent.
 */
public class UserInfo implements Serializable {
    private String id;
    private String token;
    private String nick;
    private boolean isRegister;
    private String headUrl;
    private String phone;

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public boolean getIsRegister() {
        return isRegister;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
