/*
 * Holds the SDK's global state in static fields that every class shares. It also keeps the last
 * logged-in user in the SpUtils store: saveLastUser writes the three last_user keys and
 * autoLoadUser reads them back. SdkApiImpl.showLogin clears mSession before it calls autoLoadUser,
 * so a session from an earlier login never survives a new login screen.
 */
package cn.ks.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.ks.sdk.entry.RoleData;
import cn.ks.sdk.util.SpUtils;

/**
 * The SDK's state: the session, the init reply and the role, and the last user kept for auto login.
 */
public class QianxiService {
    public static Session mSession;
    /**
     * ApiClient.params adds user_id and access_token only while this is true and mSession is set.
     */
    public static boolean isLogin;
    public static InitResult initResult;
    public static boolean openVisitorMode;
    public static RoleData roleData;

    /**
     * Loads the last user that logged in into a new session that is not logged in; no saved user leaves
     * mSession as it is.
     */
    public static void autoLoadUser(Context context) {
        String name = SpUtils.getStringValue(context, "last_user_name");
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Only the name, password and visitor state come back; userId and accessToken stay null
        // until a new login.
        Session session = new Session();
        session.userName = name;
        session.password = SpUtils.getStringValue(context, "last_user_password");
        session.visitorState = SpUtils.getIntValue(context, "last_user_visitor");
        mSession = session;
    }

    /** Keeps the user that just logged in for the next autoLoadUser. */
    public static void saveLastUser(Context context, Session session) {
        SpUtils.setStringValue(context, "last_user_name", session.userName);
        SpUtils.setStringValue(context, "last_user_password", session.password);
        SpUtils.setIntValue(context, "last_user_visitor", session.visitorState);
    }
}
