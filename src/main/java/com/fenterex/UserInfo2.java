/*
 * Mutable holder for one user's data: credentials, profile fields, a login time and a token. Each
 * has a getter and setter that store or return the value with no checks. Every field is also
 * public, so callers can bypass the accessors. All strings start as null and loginTime starts at
 * 0.
 */
package com.fenterex;

public class UserInfo2 {
    public String account;
    /**
     * Kept exactly as passed in; nothing here hashes or clears it.
     */
    public String password;
    public String nick;
    public String sex;
    public String birth;
    /**
     * Held as text; no number parsing or format check happens here.
     */
    public String money;
    public String idcard;
    public String phone;
    public String uid;
    public String appname;
    public String disname;
    public String nurl;
    /**
     * The only numeric field; its unit is whatever the caller of setLoginTime uses.
     */
    public long loginTime;
    /**
     * setToken overwrites any earlier token without comparison.
     */
    public String token;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getNick() {
        return nick;
    }

    public String getSex() {
        return sex;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getBirth() {
        return birth;
    }

    public String getUid() {
        return uid;
    }

    public String getAppname() {
        return appname;
    }

    public String getDisname() {
        return disname;
    }

    public String getMoney() {
        return money;
    }

    public String getNurl() {
        return nurl;
    }

    public String getPhone() {
        return phone;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDisname(String disname) {
        this.disname = disname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setNurl(String nurl) {
        this.nurl = nurl;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

}
