/*
 * Requests Android runtime permissions from any Activity and reports the outcome through
 * PermissionCallback. request filters out permissions already granted and, if any remain, adds a
 * headless RequestFragment holding the callback and the missing names; the fragment asks in
 * onCreate and, on the result, removes itself and reports once. The helper is a lazily built
 * singleton with no state of its own.
 */
package com.fenterex;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied(String[] permissions);
    }

    /**
     * Asks for the permissions that are not granted yet. The answer comes back to a headless
     * fragment added to the activity, so no activity has to forward its permission results. All
     * granted (or nothing to ask, or below API 23) gives onGranted; otherwise onDenied with the
     * refused ones.
     */
    public void request(Activity activity, PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // An empty permissions argument also lands here, calling onGranted before request returns.
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = missing.toArray(new String[0]);
        // Committing while allowing state loss still works after the activity saved its state; the
        // commit runs later on the main thread.
        activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        static final String TAG = "ls_permission_request";
        private static final int REQUEST_CODE = 0x4c53;
        /**
         * Both fields are set by request before the fragment is added.
         */
        PermissionCallback callback;
        String[] permissions;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained fragment keeps its fields and skips onCreate when the activity is
            // recreated, so the request is sent once.
            setRetainInstance(true);
            if (permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            // A null callback means the result was already reported, so a repeat is dropped.
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            PermissionCallback result = callback;
            callback = null;
            List<String> denied = new ArrayList<>();
            // Example: names {CAMERA, RECORD_AUDIO} with results {GRANTED, DENIED} give denied =
            // {RECORD_AUDIO} and onDenied with that one name.
            for (int i = 0; i < names.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(names[i]);
                }
            }
            // An interrupted request delivers no results: every asked permission counts as refused.
            if (names.length == 0) {
                result.onDenied(permissions);
            } else if (denied.isEmpty()) {
                result.onGranted();
            } else {
                result.onDenied(denied.toArray(new String[0]));
            }
        }
    }
}
