/*
 * Holds one user's login profile and session values as private fields behind matching getters and
 * setters, with nothing derived, checked or converted on the way in or out.
 */
package com.fenterex.lib.model.login;

public class LSUser  {

    /**
     * Every String field starts null and is returned exactly as stored, so callers must handle
     * null for any value never set.
     */
    private String account;
    private String disname;
    private String birth;
    private String sex;
    private String appname;
    private String money;
    private String phone;
    private String token;
    private String uid;
    private String nick;
    private String idcard;
    private String password;
    private String nurl;

    /**
     * The only non-String field. It reads 0 until setLoginTime is called.
     */
    private long loginTime;

    public String getAccount() {
        return account;
    }

    public String getAppname() {
        return appname;
    }

    public String getBirth() {
        return birth;
    }

    public String getDisname() {
        return disname;
    }

    public String getIdcard() {
        return idcard;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getMoney() {
        return money;
    }

    public String getNick() {
        return nick;
    }

    public String getNurl() {
        return nurl;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getSex() {
        return sex;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setDisname(String disname) {
        this.disname = disname;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    /**
     * Takes any long as given. No unit or range is enforced here.
     */
    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setNick(String nick) {
        this.nick = nick;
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

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Each setter overwrites its field outright, so a later call replaces an earlier value, null
     * included.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }
}
