/*
 * Single entry point a game calls for SDK features: one lazily created instance forwards login,
 * role, float-view, exit and release calls to a private SdkApiImpl, and reads login state from
 * QianxiService.mSession. init must run first, because it prepares ResUtils, which every dialog
 * string lookup here depends on, and it keeps the Activity. Charging runs as a chain:
 * showChargeView fetches the charge config, doPay decrypts it and applies a real-name gate and
 * then a spending-limit gate, and each gate either continues to goPay, shows a blocking hint
 * dialog, or shows a two-button dialog. Only one hint dialog is held in baseHintDialog at a time,
 * and each check method dismisses the previous one first.
 */
package cn.ks.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.ks.sdk.api.AnimationCallBack;
import cn.ks.sdk.api.ApiCallBack;
import cn.ks.sdk.api.ApiClient;
import cn.ks.sdk.api.Common3KCallBack;
import cn.ks.sdk.api.ExitCallBack;
import cn.ks.sdk.api.InitCallBack;
import cn.ks.sdk.api.LoginCallBack;
import cn.ks.sdk.entry.QianxiPayInfo;
import cn.ks.sdk.entry.QianxiinitInfo;
import cn.ks.sdk.entry.RoleData;
import cn.ks.sdk.entry.RoleForCommunity;
import cn.ks.sdk.entry.RoleForCustomerService;
import cn.ks.sdk.ui.BaseHintDialog;
import cn.ks.sdk.util.CrashHandler;
import cn.ks.sdk.util.Logger;
import cn.ks.sdk.util.Md5Utils;
import cn.ks.sdk.util.ResUtils;
import cn.ks.sdk.util.ToastUitl;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkCenterManger {
	
	/**
	 * Created by the first getInstance call and kept for the life of the process; the private
	 * constructor leaves getInstance as the only way to obtain it.
	 */
	private static SdkCenterManger instance ; 
	
	
	
	/**
	 * Activity passed to init; it stays null until init runs, and getContext returns it as is.
	 */
	private Activity mContext;
	
	/**
	 * Hint dialog shown by the latest charge check, shared by both check methods and by the button
	 * listeners built in doPay so any of them can dismiss it; each new check replaces it.
	 */
	BaseHintDialog  baseHintDialog = null;

    public Activity getContext() {
        return mContext;
    }


	
	private  SdkCenterManger () {
		
	};
	
	/**
	 * Receives almost every public call; it is created with the manager, so it lives as long as
	 * the singleton.
	 */
	private SdkApiImpl impl = new SdkApiImpl();
	
	/**
	 * ResUtils.init runs before impl.init so resource-by-name lookups work in any later dialog,
	 * and the activity is stored for getContext.
	 */
	public void init( Activity activity ,QianxiinitInfo initInfo ,InitCallBack back){
		ResUtils.init(activity);
		this.mContext=activity;
		impl.init(activity, initInfo, back);

	}

	public void animation(Activity activity, AnimationCallBack animationCallback)
	{
		impl.animation(activity, animationCallback);

	}

	/**
	 * Synchronized so two threads calling at once cannot both see null and build two managers.
	 */
	public static synchronized  SdkCenterManger getInstance() {
		if (instance == null) {
			instance = new SdkCenterManger();
		}
		return instance;
	}
	
	
	public void    showloginView (Activity context ,LoginCallBack callBack ){
		
		impl.showloginView(context, callBack);
	}
	
	
	public void  showReloginView(Activity activity , LoginCallBack callBack){
		impl.showReloginView(activity, callBack);
	}
	

	
	
	public void  DoRelease (Context context ){
		impl.DoRelease(context);
	}
	
	/**
	 * Returns at once; doPay runs later, when ApiClient's callback delivers the raw, still
	 * encrypted charge config for this payment.
	 */
	public void showChargeView(final Activity activity, final QianxiPayInfo payinfo) {
		ApiClient.getInstance(activity).getChargeConfig(payinfo, new ApiCallBack() {
			@Override
			public void onFinish(String result) {
				doPay(activity, payinfo, result);
			}
		});
	}
	
	public void setDebuggable(boolean isDebug) {
		impl.setDebuggable(isDebug);
	}
	
	public void showExitView (Activity activity ,ExitCallBack callBack ){
		impl.showExitView(activity, callBack);
		
	}
	
	public void  createFloatView(int[] params ){
		impl.createFloatView( params);
	}
	
	public void  controlFlowView(Activity activity, boolean isShow ){
		impl.controlFlowView(activity, isShow);
	}
	
	/**
	 * Gives an empty string rather than null when there is no session, so callers can test the
	 * result with isEmpty.
	 */
	public String getUid() {
		if (QianxiService.mSession == null) {
			return "";
		}
		return QianxiService.mSession.userId;
	}

	
	/**
	 * Last step of the charge chain, reached from doPay or from a continue-pay button; it hands
	 * the order to impl.showChargeView.
	 */
	private void goPay(final Activity activity, final QianxiPayInfo info){
		impl.showChargeView(activity, info);
	}

	public void submitExtendDataRoleLogin(Activity activity, RoleData roleData) {
		impl.submitExtendDataRoleLogin(activity, roleData);
	}

	public void sendExtendDataRoleCreate(Activity activity, RoleData roleData) {
		impl.sendExtendDataRoleCreate(activity, roleData);
	}

	/**
	 * appid is not used here; an empty or null userid skips saving, otherwise the userid and role
	 * data are wrapped for the customer service store.
	 */
	public void saveUserdata(Activity activity , String appid ,String userid , RoleData roleData) {
		if (!TextUtils.isEmpty(userid)) {
			RoleForCustomerService roleForCustomerService = new RoleForCustomerService(userid, roleData);
			impl.saveCustomerServiceUserdata(activity, roleForCustomerService);
		}
	}
	
	/**
	 * userid, userName and serverId must all be non-empty, though serverId is not passed on. The
	 * token is an MD5 built from userid, userName and appid; any exception while building it or
	 * saving is logged and swallowed, so the caller sees no error.
	 */
	public void saveUserdataForCommunity(Activity activity , String appid ,String userid ,String userName, String serverId) {
		if (!TextUtils.isEmpty(userid) &&!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(serverId)) {
			try {
				String token = Md5Utils.getMd5Token(userid, userName,appid);
				Logger.d("Community.token generated");
				RoleForCommunity roleForCommunity = new RoleForCommunity(userid, userName, token, appid, "kuniu");
				impl.saveWsqUserdata(activity, roleForCommunity);
			} catch (Exception e) {
				Logger.d("保存微社区信息异常："+e.getMessage());
			}
			
		}
	}

	public void clearUserData(Activity activity) {
		impl.clearUserdata(activity);
	}

	/**
	 * Gates the payment in two steps read from the decrypted JSON. charge_real_name_cfg 0 lets the
	 * flow go on to charge_limit_cfg, 1 shows a blocking real-name dialog and stops, 2 shows a
	 * dialog whose pay button goes straight to goPay without the limit check; any other value
	 * stops. A JSONException, such as a missing key, is printed and the payment is dropped with no
	 * callback.
	 */
	private void doPay(final Activity activity, final QianxiPayInfo info, String result){
		try {
			String decryptResult = ApiClient.getInstance(activity).decryptResponseResult(result);
			Logger.d("decryptResult:"+decryptResult);
			// Becomes 1 only when the real-name value is 0; it is the sole switch that lets the
			// limit check below run.
			int needNext=0;
			JSONObject config= new JSONObject(decryptResult);
			int realNameCfg = config.getInt("charge_real_name_cfg");
			if(realNameCfg==0)
			{
				needNext=1;
			}
			else if(realNameCfg==1)
			{
				showChargeCheckRealName(activity, realNameCfg, null, null);
			}else if (realNameCfg ==2){
				showChargeCheckRealName(activity, realNameCfg,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(baseHintDialog!=null)
								{
									baseHintDialog.dismiss();
								}
								goPay(activity,info);
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(baseHintDialog!=null)
								{
                                    baseHintDialog.dismiss();
								}
		 						// Opens the account screen with 3 and 1, the same arguments as the
		 						// action of the blocking real-name dialog.
		 						AccountActivity.startAccountActivity(activity, 3, 1, null);
							}
						});
			}

			if(needNext==0)
			{
				return;
			}
			
			// Parses the decrypted text a second time to read the nested limit object: mode picks
			// the reaction and type picks the wording in showChargeCheck. For example, mode 0 pays
			// at once, mode 1 shows a dialog with no pay button, mode 2 lets the user pay or go to
			// the limit screen, and any other mode does nothing.
			JSONObject limitConfig= new JSONObject(decryptResult).getJSONObject("charge_limit_cfg");
			int type= limitConfig.getInt("type");
			int  showtype =limitConfig.getInt("mode");
			if (showtype == 0) {
				goPay(activity,info);
			}else if (showtype ==1) {
				showChargeCheck(activity,showtype,type, null, null);
			}else if (showtype ==2) {
				showChargeCheck(activity,showtype,type, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(baseHintDialog!=null)
						{
                            baseHintDialog.dismiss();
						}
						goPay(activity,info);

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(baseHintDialog!=null)
						{
                            baseHintDialog.dismiss();
						}
						// Arguments 3 and 2 open the account screen for the limit setting,
						// matching the action of the single-button limit dialog.
						AccountActivity.startAccountActivity(activity, 3, 2, null);
					}
				});
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		 
	}
	
	
	/**
	 * Copies the flag into the static ReleasePro.ON_LINE; a null Boolean throws on unboxing.
	 */
	public void  setRelease( Boolean isOnline ){
		if (isOnline) {
			ReleasePro.ON_LINE = true;
		}else {
			ReleasePro.ON_LINE = false;
			
		}
	}
	/**
	 * type 0 shows nothing but still dismisses the previous dialog. type 1 builds a dialog whose
	 * single action dismisses it and opens the account screen with 3 and 1; the passed listeners
	 * are not used. type 2 shows two bottom buttons wired to payListener and fillListener. Both
	 * dialogs can be closed with back or by tapping outside.
	 */
	public     void showChargeCheckRealName(final Activity context ,int type ,View.OnClickListener payListener,View.OnClickListener fillListener){
        if(baseHintDialog!=null)
        {
            baseHintDialog.dismiss();
            baseHintDialog=null;
        }
        if (type ==0) {

        }
        else if (type ==1) {
            baseHintDialog = new BaseHintDialog (context);
            baseHintDialog.setTitle(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_FillUserProfilePlease")));
            baseHintDialog.setContent(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_Notice2")));
            baseHintDialog.setAction(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_FillRealNameInformation")));
            baseHintDialog.setActionClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(baseHintDialog!=null)
                    {
                        baseHintDialog.dismiss();
                    }
                            AccountActivity.startAccountActivity(context, 3, 1, null);

                }
            });
            baseHintDialog.showCloseImage();
            baseHintDialog.setCancelable(true);
            baseHintDialog.setCanceledOnTouchOutside(true);
            baseHintDialog.show();
        }
        if (type ==2) {
            baseHintDialog = new BaseHintDialog (context);
            baseHintDialog.setTitle(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_FillUserProfilePlease")));
            baseHintDialog.setContent(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_Notice2")));
            baseHintDialog.showBottomAction();
            baseHintDialog.setAction(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_ContinuePay")),context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_FillUserProfile")));
            baseHintDialog.setBottomActionClick(payListener, fillListener);
            baseHintDialog.showCloseImage();
            baseHintDialog.setCancelable(true);
            baseHintDialog.setCanceledOnTouchOutside(true);
            baseHintDialog.show();
        }

    }
	/**
	 * showType 0 only clears the old dialog. For showType 1, type 0 asks the user to set a limit
	 * and any other type reports the limit is exceeded with a close icon; both have one action
	 * that opens the account screen with 3 and 2, and the listeners are not used. For showType 2,
	 * type 0 gives two buttons wired to payListener and setLimitListener, while other types fall
	 * back to the single reset action.
	 */
	public    void showChargeCheck(final Activity context ,int showType,int type ,View.OnClickListener payListener,View.OnClickListener setLimitListener) {
		if(baseHintDialog!=null)
		{
			baseHintDialog.dismiss();
			baseHintDialog=null;
		}
		
		if (showType ==0) {
			
		}else if (showType ==1) {
			baseHintDialog = new BaseHintDialog (context);
			if (type==0) {
				baseHintDialog.setTitle(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_SetLimitPlease")));
				baseHintDialog.setContent(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_Notice3")));
				baseHintDialog.setAction(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_GoToSetLimit")));
			}else {
				baseHintDialog.setTitle(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_OverLimit")));
				baseHintDialog.setContent(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_Notice4")));
				baseHintDialog.setAction(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_ResetLimit")));
				baseHintDialog.showCloseImage();
			}
			baseHintDialog.setActionClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(baseHintDialog!=null)
					{
						baseHintDialog.dismiss();
					}
			 		AccountActivity.startAccountActivity(context, 3, 2, null);
				}
			});
			baseHintDialog.show();

		}
		else if (showType ==2) {
				baseHintDialog = new BaseHintDialog (context);
			if (type==0) {
				baseHintDialog.setTitle(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_SetLimitPlease")));
				baseHintDialog.setContent(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_Notice3")));
				baseHintDialog.setAction(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_ContinuePay")),context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_GoToSet")));
				baseHintDialog.setBottomActionClick(payListener, setLimitListener);
				baseHintDialog.showBottomAction();
			}else {
				baseHintDialog.setTitle(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_OverLimit")));
				baseHintDialog.setContent(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_Notice4")));
				baseHintDialog.setAction(context.getResources().getString( ResUtils.getInstance().getStringResByName("ks_ResetLimit")));
				baseHintDialog.showCloseImage();
				baseHintDialog.setActionClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(baseHintDialog!=null)
						{
							baseHintDialog.dismiss();
						}
				 		AccountActivity.startAccountActivity(context, 3, 2, null);
					}
				});
			}
			baseHintDialog.show();

		}
		
	}
	
	/**
	 * True only with a session whose realNameStatus is 1; having no session counts as not
	 * verified.
	 */
	public   boolean isRealName (){
		return QianxiService.mSession!=null && QianxiService.mSession.realNameStatus==1;
	}
	
	
	/**
	 * 0 stands for both no session and an age of 0, so callers cannot tell them apart.
	 */
	public  int getUserAge (){
		if(QianxiService.mSession!=null)
			return QianxiService.mSession.age;
		return 0;
	}

	/**
	 * Takes a plain Context, so it can run from an Application; the crash handler is installed
	 * after the plugin setup.
	 */
	public void initPluginInApplication (Context context){
		impl.initPluginInApplication(context);
		CrashHandler.getInstance().init(context);  
	}
	public void setCommon3KSdkCallBack(Common3KCallBack common3kcallback)
	{
		impl.setCommon3KSdkCallBack(common3kcallback);
	}
	
	
	/**
	 * Needs both the isLogin flag and a session; if either is missing it shows a toast and returns
	 * without opening the account screen.
	 */
	public void showPersonView(Activity activity){
		if (!QianxiService.isLogin||QianxiService.mSession==null) {
			ToastUitl.ToastMessage(activity, activity.getResources().getString( ResUtils.getInstance().getStringResByName("ks_LoginFirst")));
			return;
		}
		AccountActivity.startAccountActivity(activity, 3);
	}
	
}
