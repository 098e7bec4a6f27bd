/*
 * Builds form parameters for the SDK's server calls and posts them through the shared
 * HttpRequester, which delivers the response to the given Callback. Login and token checks add a
 * captcha flag and the app signature hash. The logging and order calls are wrapped, so any
 * exception is printed instead of thrown. Instances come from getInstance, which creates one
 * lazily.
 */
package com.fenterex;

import android.content.Context;
import android.os.Build;

import com.fenterex.lib.bean.LSLogActionData;
import com.fenterex.lib.http.Callback;

import java.util.HashMap;
import com.fenterex.lib.utils.Captcha;
import com.fenterex.lib.config.ApiUrls;

public class ApiInstance {

	public static ApiInstance instance;

	public void verifyToken(Context context, String ptoken, String pdata, Callback cb){

		HashMap<String, String> map = new HashMap<>();
		map.put("ptoken",ptoken);
		map.put("pdata",pdata);
		// allow_sl is "1" when Captcha.isEnableCaptcha reports true, otherwise "0".
		map.put("allow_sl",Captcha.isEnableCaptcha(context)?"1":"0");
		map.put("signature_md5",DeviceInfo2.getSignatureHash(context,"MD5"));
		// The "login_veryoken" preference can override the endpoint; when it is absent,
		// ApiUrls.partnerLoginUrl is used.
		HttpRequester.getInstance().postWithParams(context,context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).getString("login_veryoken", ApiUrls.partnerLoginUrl),map,cb,"","",true,true);
	}

	public void submitLog(Context context , String url, String detail,String type,  Callback cb){
		try{


		HashMap<String, String> map = new HashMap<>();
		map.put("url",url);
		map.put("ext",detail);
		map.put("type",type);


		map.put("brand",DeviceInfo2.getManufacturer());//手机品牌
		map.put("mode",Build.MODEL);
		map.put("wpi",DeviceInfo2.getScreenWidth(context));
		map.put("hpi",DeviceInfo2.getScreenHeight(context));
		map.put("osver",Build.VERSION.RELEASE);
		map.put("pver",DeviceInfo2.getAppVersionName(context));
		map.put("dpgn",context.getPackageName());
		map.put("nwk", DeviceInfo2.getActiveNetworkTypeName(context));
			map.put("ip", DeviceInfo2.getIpAddress(context));

			// If collecting device data or posting throws, the catch below only prints the trace,
			// and cb is not called from this method.
			HttpRequester.getInstance().postWithParams(context,ApiUrls.exceptionUploadUrl,map,cb,"","",false,false);
			} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void payOrder(Context context, String type,LSLogActionData.Pay  data, Callback cb){

		try {


			HashMap<String, String> map = new HashMap<>();
			map.put("type",type);
			// money is the decimal text of getPayAmount(), and uid below is the stored
			// login_account, which is empty if none was saved.
			map.put("money",String.valueOf(data.getPayAmount()));

			map.put("puid",data.getOpenId());
			map.put("dunit",data.getName());
			map.put("dext",data.getExt());
			map.put("uid",context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE).getString("login_account", ""));
			map.put("dsid",data.getDsid());
			map.put("dsname",data.getDsname());
			map.put("drid",data.getDrid());
			map.put("drname",data.getDrname());
			map.put("drlevel",data.getDrlevel());
			HttpRequester.getInstance().postWithParams(context,ApiUrls.payLogUrl,map,cb,"","",false,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void queryOrder(Context context, String puid, String ext, Callback cb){

		try {
			HashMap<String, String> map = new HashMap<>();
			map.put("puid",puid);
			map.put("ext",ext);
			// The query posts only puid and ext, to ApiUrls.loginLogUrl.
			HttpRequester.getInstance().postWithParams(context,ApiUrls.loginLogUrl,map,cb,"","",false,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void login(Context context, String uid, String pwd, boolean silent, Callback cb){

		HashMap<String, String> map = new HashMap<>();map.put("uid",uid);
		map.put("pwd",pwd);
		map.put("allow_sl",Captcha.isEnableCaptcha(context)?"1":"0");
		map.put("signature_md5",DeviceInfo2.getSignatureHash(context,"MD5"));


		// silent is passed through in this position, where the other requests pass fixed flags;
		// unlike the logging calls, exceptions here reach the caller.
		HttpRequester.getInstance().postWithParams(context,ApiUrls.loginUrl,map,cb,"","",silent,true);
	}

	public static ApiInstance createInstance() {
		synchronized (ActivityHolder.class) {
			if (instance == null) {
				instance = new ApiInstance();
			}
		}
		return instance;
	}

	public static ApiInstance getInstance() {
		return instance == null ? createInstance() : instance;
	}
}
