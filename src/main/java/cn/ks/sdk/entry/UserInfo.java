/*
 * Holds an account name and its password together; both are fixed once constructed.
 */
package cn.ks.sdk.entry;

/**
 * A saved account: its name and password.
 */
public class UserInfo {
    private String userName;
    private String userPassword;

    /**
     * Both values are set only here, and only getters follow.
     */
    public UserInfo(String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }
}
