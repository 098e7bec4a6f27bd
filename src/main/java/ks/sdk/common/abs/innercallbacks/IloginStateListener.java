/*
 * Success carries extra data and an IverifyListener; logout flags an account switch.
 */
package ks.sdk.common.abs.innercallbacks;

import java.util.Map;

public interface IloginStateListener {
    void onLoginSuc(Map<String, String> ext, IverifyListener verifyListener);

    void onLoginFailed(String msg);

    void onLogout(boolean isSwitchAccount);
}
