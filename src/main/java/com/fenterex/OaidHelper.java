/*
 * Looks up the device OAID once per instance by choosing a vendor-specific lookup from
 * Build.MANUFACTURER and running it on a new background thread. Whatever the lookup produces is
 * stored in the oaid field. Non-empty values are also saved under "dev_oaid" in the "link_prefs"
 * preferences, which getOaid reads when the field is empty. The started flag makes requestOaid do
 * the lookup only on its first call; later calls just report the current field.
 */
package com.fenterex;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenterex.lib.utils.Logger;

import java.lang.reflect.Method;

public class OaidHelper {
	/**
	 * Written by the worker thread and read from other threads, hence volatile; null until a
	 * lookup or getOaid assigns it.
	 */
	public volatile String oaid;
	/**
	 * Set once in requestOaid and never reset, so a lookup that fails is not retried on this
	 * instance.
	 */
	public volatile boolean started = false;

	/**
	 * Never starts a lookup: it returns the in-memory value, otherwise the stored one with "" as
	 * default, so after a miss the field becomes "" rather than null.
	 */
	public synchronized String getOaid(Context context) {
		if (!TextUtils.isEmpty(oaid)) {
			return this.oaid;
		} else {
			SharedPreferences sharedPreferences = context.getSharedPreferences("link_prefs",
					Context.MODE_PRIVATE);
			oaid = sharedPreferences.getString("dev_oaid", "");
			return this.oaid;
		}
	}

	public volatile static OaidHelper instance;

	/**
	 * Double-checked locking; the volatile instance field keeps a half-built object from being
	 * seen by the unsynchronized first check.
	 */
	public static OaidHelper getInstance() {
		if (instance == null) {
			synchronized (OaidHelper.class) {
				if (instance == null) {
					instance = new OaidHelper();
				}
			}
		}
		return instance;
	}

	// 获取系统属性
	public final String getSystemProperty(String propName) {
		// Returns null for a null name or any reflection failure, and "unknown" when the property
		// is unset, because that is the default passed to get.
		String line = null;
		try {
			if (propName != null) {
				Class<?> clz = Class.forName("android.os.SystemProperties");
				Method getMethod = clz.getMethod("get", String.class,  String.class);
				// get is static, so the receiver argument is ignored.
				line = (String) getMethod.invoke(clz, propName, "unknown");
			}
		} catch (Exception ignored) {
		}
		return line;
	}

	public interface OaidCallback {
		void onResult(@Nullable String oaid);
	}

	public synchronized void requestOaid(Context context, @Nullable final OaidCallback callback) {
		if (started) {
			if (callback != null) {
				callback.onResult(oaid);
			}
			return;
		}
		// Set while holding the method's lock, so a concurrent second call sees it and returns
		// early instead of starting another thread.
		started = true;

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					String manufacturer = Build.MANUFACTURER.toUpperCase();
					Logger.i("getManufacturer===>" + manufacturer);
					switch (manufacturer) {
						case "XIAOMI":
						case "BLACKSHARK": {
							Class<?> clazz = null;
							Object idProvider;
							try {
								clazz = Class.forName("com.android.id.impl.IdProviderImpl");
								idProvider = clazz.newInstance();
							} catch (Exception e) {
								idProvider = null;
							}
							String result = null;
							Method getOAID = null;
							try {
								clazz.getMethod("getDefaultUDID", Context.class);
							} catch (Exception e) {
							}
							try {
								getOAID = clazz.getMethod("getOAID", Context.class);
							} catch (Exception e) {
							}
							try {
								clazz.getMethod("getVAID", Context.class);
							} catch (Exception e) {
							}
							try {
								clazz.getMethod("getAAID", Context.class);
							} catch (Exception e) {
							}
							// result stays null unless both the provider instance and its getOAID
							// method were found.
							if (idProvider != null && getOAID != null) {

								try {
									result = (String) getOAID.invoke(idProvider, context);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							oaid = result;
							break;
						}
						case "LENOVO":
						case "MOTOROLA":
							oaid = new DeviceIdReader(context).readDeviceId();
							break;
						case "VIVO": {
							// Reads the "value" column of the first row the provider returns; no
							// cursor or no row leaves the value null.
							final Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
							String oaid = null;
							Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
							if (cursor != null) {
								if (cursor.moveToNext()) {

									final int valueIdx = cursor.getColumnIndex("value");
									if (valueIdx >= 0) {
										oaid = cursor.getString(valueIdx);
									}
								}
								cursor.close();
							}
							// Inside this block the local oaid shadows the field, so the field is
							// named explicitly.
							OaidHelper.this.oaid = oaid;
							break;
						}
						case "SAMSUNG":
							oaid = new SamsungOaidReader(context).getOaid();
							break;
						case "REALME":
						case "ONEPLUS":
						case "OPPO": {
							HeytapOaidReader reader = new HeytapOaidReader(context);
							String result = null;
							Intent intent = new Intent();
							intent.setComponent(new ComponentName("com.heytap.openid",
									"com.heytap.openid.IdentifyService"));
							intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
							// The connection is set up asynchronously, so the fixed sleep is the
							// only wait; if reader.service is still null afterwards, result stays
							// null. Only the "OUID" value is kept.
							if (reader.context.bindService(intent, reader.connection, Context.BIND_AUTO_CREATE)) {
								// wait for the service connection to be established
								SystemClock.sleep(1500L);
								if (reader.service != null) {
									result = reader.getId("OUID");
									reader.getId("DUID");
									reader.getId("AUID");
								}
							}
							oaid = result;
							break;
						}
						case "ZTE":
						case "SSUI":
							oaid = new SsuiOaidReader(context).getOaid();
							break;
						case "ASUS":
							oaid = new AsusOaidReader(context).getOaid();
							break;
						case "MEIZU": {
							try {
								context.getPackageManager().getPackageInfo("com.meizu.flyme.openidsdk", 0);
							} catch (Exception e) {
								e.printStackTrace();
							}
							String result = null;
							Cursor cursor = context.getContentResolver()
									.query(Uri.parse("content://com.meizu.flyme.openidsdk/"),
											null, null, new String[]{"oaid"}, null);
							if (cursor != null && !cursor.isClosed()) {
								if (cursor.moveToFirst()) {
									final int valueIdx = cursor.getColumnIndex("value");
									if (valueIdx >= 0) {
										result = cursor.getString(valueIdx);
									}
								}
								cursor.close();
							}
							oaid = result;
							break;
						}
						case "NUBIA": {
							String result = null;
							Uri uri = Uri.parse("content://cn.nubia.identity/identity");
							try {
								Bundle bundle;
								// On API 24 and later the client is closed with close(), which
								// first appears there; release() covers older levels.
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
									ContentProviderClient client = context.getContentResolver()
											.acquireContentProviderClient(uri);
									bundle = client.call("getOAID", null, null);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
										client.close();
									} else {
										client.release();
									}
								} else {
									bundle = context.getContentResolver().call(uri, "getOAID", null, null);
								}
								// A code of 0 means success and the id is read from "id"; any
								// other code, including the -1 default, leaves result null.
								if (bundle.getInt("code", -1) == 0) {
									result = bundle.getString("id");
								} else {
									bundle.getString("message");
								}
							} catch (Exception e) {
							}
							oaid = result;
							break;
						}
						case "HUAWEI":
							oaid = new OpenIdFetcher(context).getOpenId();
							break;
						case "FERRMEOS":
							oaid = new SsuiOaidReader(context).getOaid();
							break;
						default:
							// "unknown" is what getSystemProperty returns for an unset property,
							// so it counts as absent here.
							String systemValue = getSystemProperty("ro.ssui.product");
							boolean isSsui = !TextUtils.isEmpty(systemValue) && !systemValue.equalsIgnoreCase("unknown");
							if (!isSsui) {
								String freemeLabel = getSystemProperty("ro.build.freeme.label");
								isSsui = !TextUtils.isEmpty(freemeLabel) && freemeLabel.equalsIgnoreCase("FREEMEOS");
							}
							if (isSsui) {
								oaid = new SsuiOaidReader(context).getOaid();
							}
					}
				} catch (Throwable throwable) {
				}
				// Only non-empty values are persisted, so a failed lookup never overwrites a
				// previously stored id; commit writes synchronously, which is acceptable on this
				// worker thread.
				if (!TextUtils.isEmpty(oaid)) {
					OaidHelper.this.oaid = oaid;

					SharedPreferences sharedPreferences = context.getSharedPreferences("link_prefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("dev_oaid", oaid);
					editor.commit();
				}

				if (callback != null) {
					// Runs on the worker thread and may receive null or an empty string when every
					// step failed.
					callback.onResult(oaid);
				}
			}
		}).start();
	}
}
