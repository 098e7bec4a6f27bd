/*
 * Handles the reply to a registration request. On code 0 it stores the user token and announcement
 * config and reports the registration to the ad trackers. It then walks the config's "window"
 * URLs, turning bind-phone and ID-card pages into flags and queuing the remaining pages as
 * REGISTER dialogs. Those flags and the force options in the data decide whether
 * LSBindInfoActivity opens or the listener gets a login result at once; either way the activity
 * finishes. A non-zero code only shows the message as a toast.
 */
package com.fenterex;

import android.content.Context;
import android.util.Base64;

import com.fenterex.lib.CoreData;
import com.fenterex.lib.ad.gdt.GDTUtil;
import com.fenterex.lib.ad.jrtt.JrttUtil;
import com.fenterex.lib.http.Callback;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.utils.ToastUtil;
import com.fenterex.lib.views.activitys.LSBindInfoActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import com.fenterex.lib.model.ReferResolver;
import com.fenterex.lib.account.login.LoginResultHandler;
import com.fenterex.lib.login.LoginManager;

public class LoginCallback2 implements Callback {
    public final LoginRegisterActivity activity;
    public final String account;
    public final String password;

    public LoginCallback2(LoginManager loginManager, LoginRegisterActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override
    public void callback(String result) {
        LoginRegisterActivity activity = this.activity;
        String account = this.account;
        String password = this.password;
        try {
            String msg;
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            msg = object.getString("msg");
            if (code == 0) {
                // "data" is itself a JSON string that is parsed a second time; a missing "user" or
                // "url" key leaves the token or the config empty.
                JSONObject data = new JSONObject(object.getString("data"));
                String token = "";
                if (data.has("user")) {
                    token = data.getString("user");
                }
                String config = "";
                if (data.has("url")) {
                    config = data.getString("url");
                }
                LoginResultHandler.applyUserInfo(activity, token, account, password, true);
                LoginResultHandler.applyAnnouncements(activity, config);

                GDTUtil.getInstance().logRegister();
                JrttUtil.getInstance().setRegister("p", true);
                GismTracker.getInstance().reportRegister("p");
                // The bind flags are static and are cleared first, so values from an earlier login
                // never carry into this one; the loop below may set the need flags again.
                ReferResolver.needBindPhone = false;
                ReferResolver.forceBindPhone = false;
                ReferResolver.needBindId = false;
                ReferResolver.forceBindId = false;
                ReferResolver.forceChooseBind = false;
                // A reply without "url" has no windows to show.
                JSONObject jsonObject= config.equals("") ? new JSONObject() : new JSONObject(config);
                if(!jsonObject.isNull("window")){
                    JSONArray array = jsonObject.getJSONArray("window");
                    if(array!=null){
                        for (int i=0;i<array.length();i++){
                            String url = array.getString(i);
                            // Each window URL carries a Base64, pipe-separated list in its urls
                            // parameter, and the value ends at the next '&'. Without a '?',
                            // indexOf gives -1, so the whole URL is taken as the parameters.
                            String params = url.substring(url.indexOf("?")+1);
                            String urlsPart = params.substring(params.indexOf("urls=")+5);
                            String encodedUrls = urlsPart.split("&")[0];
                            ArrayList<String> urlsList = new ArrayList<>(Arrays.asList(new String(Base64.decode(encodedUrls.getBytes(),Base64.DEFAULT)).split("\\|")));
                            Iterator<String> it = urlsList.iterator();
                            // Bind and ID card pages are handled by LSBindInfoActivity, the rest become dialogs
                            while (it.hasNext()){
                                String c = it.next();
                                if(c.contains("sdk-bind-phone")){
                                    ReferResolver.needBindPhone = true;
                                    // Entries are removed through the iterator, because removing
                                    // them from the list during the loop would throw
                                    // ConcurrentModificationException.
                                    it.remove();
                                }else if(c.contains("sdk-idcard")){
                                    ReferResolver.needBindId = true;
                                    it.remove();
                                }
                            }

                            // If every entry was a bind or ID page, no dialog is made for this
                            // window. Otherwise the rest are joined and re-encoded, and the new
                            // value replaces the old encoded one in the URL; for example, a
                            // decoded list a|sdk-bind-phone|b becomes a|b.
                            if(urlsList.size()>0){
                                StringBuilder sb = new StringBuilder();
                                for (String c:urlsList) {
                                    sb.append(c).append("|");
                                }
                                // Drops the trailing '|' left after the last entry.
                                sb.deleteCharAt(sb.length()-1);
                                String newUrl = url.replace(encodedUrls,Base64.encodeToString(sb.toString().getBytes(),Base64.NO_WRAP));
                                DialogManager.getInstance().obtainDialog(CoreData.getInstance().getContext(), DialogManager.DialogType.REGISTER,i,newUrl);
                            }
                        }
                    }
                }

                // The force options are read after the loop and are off when absent.
                ReferResolver.forceBindPhone = data.optInt("phone_force",0) == 1;
                ReferResolver.forceBindId = data.optInt("idcard_force",0) == 1;
                ReferResolver.forceChooseBind = data.optInt("choose",0) == 1;

                // A needed bind or a forced choice sends the user to LSBindInfoActivity. Otherwise
                // the listener, when set, receives code 0 and the login_token saved in link_prefs,
                // or an empty string if there is none.
                if(ReferResolver.needBindPhone || ReferResolver.needBindId||ReferResolver.forceChooseBind){
                    activity.startActivity(LSBindInfoActivity.createIntent(activity,true));
                }else {
                    if(CoreData.getInstance().getListener()!=null){
                        CoreData.getInstance().getListener().login(0, activity.getSharedPreferences("link_prefs",Context.MODE_PRIVATE).getString("login_token",""));
                    }
                }
                activity.finish();
            } else {
                ToastUtil.mctoast(activity, msg,0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoginResultHandler.reportError(e);
        }
    }
}
