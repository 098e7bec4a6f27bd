/*
 * Requests Android runtime permissions for an Activity, a support Fragment or a framework Fragment
 * through a chained builder. request() reports everything granted below Android 6.0, and does the
 * same when nothing is denied. Otherwise it may show a rationale dialog, then asks the host to
 * request permissions. The host must pass its onRequestPermissionsResult to this object's method
 * of the same name, which splits the outcome into onPermissionGranted or onPermissionDenied on the
 * stored callback. checkDeniedPermissionsNeverAskAgain sends the user to the app's settings
 * screen, and the host receives the return under SETTINGS_REQUEST_CODE.
 */
package ks.sdk.common.utils.misc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * The host should check for this code in onActivityResult when the user comes back from the
     * app settings screen.
     */
    public static final int SETTINGS_REQUEST_CODE = 16061;

    /**
     * Held as Object so one helper serves all three host types; check() rejects any other type
     * when a request starts or a result is handled.
     */
    private Object object;
    private PermissionCallback mCallback;
    private String[] mPermissions;
    private String mRationale;
    private String mPositiveText = "好的";
    private String mNegativeText = "取消";
    /**
     * Stays 0 unless requestCode() is called; the same code comes back in the host's permission
     * result.
     */
    private int mRequestCode;

    /**
     * @param object 必须是Activity或者Fragment
     */
    public PermissionUtils(Object object) {
        // No type check here, so a wrong host only fails later in check().
        this.object = object;
    }

    /**
     * @param activity 在什么Activity中调用
     */
    public static PermissionUtils with(Activity activity) {
        return new PermissionUtils(activity);
    }

    /**
     * 权限数组
     */
    public PermissionUtils permissions(String... permissionName) {
        this.mPermissions = permissionName;
        return this;
    }

    /**
     * 解释权限
     */
    public PermissionUtils rationale(String rationale) {
        this.mRationale = rationale;
        return this;
    }

    /**
     * 确定按钮的文字
     */
    public PermissionUtils positiveText(String positiveText) {
        this.mPositiveText = positiveText;
        return this;
    }

    /**
     * 取消按钮的文字
     */
    public PermissionUtils negativeText(String negativeText) {
        this.mNegativeText = negativeText;
        return this;
    }

    /**
     * 请求码
     */
    public PermissionUtils requestCode(int requestCode) {
        this.mRequestCode = requestCode;
        return this;
    }

    /**
     * 回调
     */
    public PermissionUtils addCallback(PermissionCallback callback) {
        this.mCallback = callback;
        return this;
    }

    /**
     * 开始请求权限
     */
    public void request() {
        // mPermissions stays null until permissions() is called, so that call must come before
        // request().
        requestPermissions(object, mRationale, mPositiveText, mNegativeText, mRequestCode, mPermissions);
    }

    /**
     * 用户授权处理
     */
    public void onRequestPermissionsResult(Object object, int requestCode, String[] permissions, int[] grantResults) {
        // Throws IllegalArgumentException if the host type is wrong or no callback was added.
        check(object);
        List<String> deniedPermissionList = new ArrayList<>();
        // Relies on permissions and grantResults sharing one order: [CAMERA, RECORD_AUDIO] with
        // [GRANTED, DENIED] yields onPermissionDenied(code, RECORD_AUDIO). An empty grantResults
        // leaves the list empty and reports every permission as granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permissions[i]);
            }
        }
        if (deniedPermissionList.size() == 0) {
            // Passes the whole permissions array as received, not only the ones checked above.
            mCallback.onPermissionGranted(requestCode, permissions);
        } else {
            mCallback.onPermissionDenied(requestCode, deniedPermissionList.toArray(new String[deniedPermissionList.size()]));
        }
    }

    /**
     * 获取权限没有再次询问,提示用户去设置界面开启权限
     */
    public boolean checkDeniedPermissionsNeverAskAgain(final Object object, String title, String content,
                                                       String positiveText, final String... neverAskAgainPermissions) {
        boolean result;
        // Stops at the first permission for which no rationale would be shown any more (denied with
        // "don't ask again"). It shows one dialog and returns true. It returns false when no
        // permission matches or the array is empty.
        for (String permission : neverAskAgainPermissions) {
            // The platform also returns false for a permission that was never requested, so such a
            // permission opens the dialog as well.
            boolean showRequestPermissionRationale = shouldShowRequestPermissionRationale(object, permission);
            if (!showRequestPermissionRationale) {
                result = true;
            } else {
                continue;
            }

            final Activity activity = getActivity(object);
            if (activity == null) {
                // A Fragment with no Activity gets true back even though no dialog was shown.
                return result;
            }
            // The dialog has no negative button; the user can only open settings or dismiss it.
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(content)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            startAppSettingsScreen(object, intent);
                        }
                    }).create();
            alertDialog.show();
            return result;
        }
        return false;
    }

    /**
     * 开始请求权限
     *
     * @param object          调用权限请求的实例，必须是Activity或者Fragment
     * @param rationale       提示语
     * @param positiveText    确定按钮文字
     * @param negativeText    取消按钮文字
     * @param requestCode     请求码
     * @param permissionsName 要请求的权限数组
     */
    private void requestPermissions(final Object object, String rationale, String positiveText, String negativeText,
                                    final int requestCode, final String... permissionsName) {
        check(object);

        // Before Android 6.0 permissions are granted at install, so the callback fires at once,
        // before request() returns.
        if (!checkIsOverM()) {
            mCallback.onPermissionGranted(requestCode, permissionsName);
            return;
        }

        List<String> deniedPermissionList = findDeniedPermissions(getActivity(object), permissionsName);
        if (deniedPermissionList != null && deniedPermissionList.size() != 0) {
            boolean isNeedShowRationale = false;
            // Once one denied permission needs a rationale the flag stays true, and the || stops
            // further platform queries.
            for (String perm : deniedPermissionList) {
                if (isNeedShowRationale || shouldShowRequestPermissionRationale(object, perm)) {
                    isNeedShowRationale = true;
                }
            }
            final String[] deniedPermissions = deniedPermissionList.toArray(new String[deniedPermissionList.size()]);

            // The dialog reads the fields rather than the parameters; they hold the same values
            // when the call comes from request().
            if (isNeedShowRationale) {
                final Activity activity = getActivity(object);
                new AlertDialog.Builder(activity)
                        .setMessage(mRationale)
                        .setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the denied subset is requested here, so the later result
                                // lists only those permissions.
                                executePermissionsRequest(object, deniedPermissions, requestCode);
                            }
                        }).setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling reports the full requested array as denied, including
                        // permissions that were already granted.
                        mCallback.onPermissionDenied(requestCode, permissionsName);
                    }
                }).create().show();
            } else {
                // Without a rationale the full array is requested again, granted ones included, so
                // the result covers every permission.
                executePermissionsRequest(object, permissionsName, requestCode);
            }
        } else {
            mCallback.onPermissionGranted(requestCode, permissionsName);
        }
    }

    /**
     * 申请单个或者多个权限
     *
     * @param object      调用执行申请操作的实例
     * @param perms       要申请的权限
     * @param requestCode 请求码
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void executePermissionsRequest(Object object, String[] perms, int requestCode) {
        // An unrecognised host is ignored here; check() has already rejected such hosts on the
        // request() path.
        if (object instanceof Activity) {
            ActivityCompat.requestPermissions(((Activity) object), perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).requestPermissions(perms, requestCode);
        }
    }

    /**
     * startActivityForResult
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void startAppSettingsScreen(Object object, Intent intent) {
        if (object instanceof Activity) {
            ((Activity) object).startActivityForResult(intent, SETTINGS_REQUEST_CODE);
        } else if (object instanceof Fragment) {
            ((Fragment) object).startActivityForResult(intent, SETTINGS_REQUEST_CODE);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).startActivityForResult(intent, SETTINGS_REQUEST_CODE);
        }
    }

    /**
     * 检查参数
     */
    private void check(Object object) {
        // Accepts either Fragment class or an Activity; anything else, null included, throws.
        if (!(object instanceof Fragment) && !(object instanceof Activity)
                && !(object instanceof android.app.Fragment)) {
            throw new IllegalArgumentException("object must be a Activity or Fragment");
        }
        // The callback must be added before request(), because every path there ends in a
        // callback.
        if (mCallback == null) {
            throw new IllegalArgumentException("mCallback must set");
        }
    }

    /**
     * 判断是否为6.0及以上的版本
     */
    private boolean checkIsOverM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 查找权限是否授权过
     *
     * @param activity 调用执行申请操作的实例
     * @param perms    要申请的权限
     * @return 没有授权的权限列表
     */
    private List<String> findDeniedPermissions(Activity activity, String... perms) {
        List<String> denyPermissions = new ArrayList<>();
        // Below Android 6.0 an empty list comes back, which callers read as nothing denied.
        if (checkIsOverM()) {
            for (String perm : perms) {
                if (activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    denyPermissions.add(perm);
                }
            }
        }
        return denyPermissions;
    }

    /**
     * 是否需要向用户解释权限
     */
    private static boolean shouldShowRequestPermissionRationale(Object object, String perm) {
        if (object instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) object, perm);
        }
        if (object instanceof Fragment) {
            return ((Fragment) object).shouldShowRequestPermissionRationale(perm);
        }
        // A framework Fragment gives false before Android 6.0, and so does any other host type.
        return object instanceof android.app.Fragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ((android.app.Fragment) object).shouldShowRequestPermissionRationale(perm);
    }

    /**
     * 获取实例所在的Activity
     */
    private static Activity getActivity(Object object) {
        if (object instanceof Activity) {
            return (Activity) object;
        }
        if (object instanceof android.app.Fragment) {
            return ((android.app.Fragment) object).getActivity();
        }
        if (object instanceof Fragment) {
            return ((Fragment) object).getActivity();
        }
        return null;
    }

    /**
     * Extending the platform callback means implementers also provide onRequestPermissionsResult,
     * where a host can forward results to this helper.
     */
    public interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionDenied(int requestCode, String... perms);

        void onPermissionGranted(int requestCode, String... perms);
    }

}
