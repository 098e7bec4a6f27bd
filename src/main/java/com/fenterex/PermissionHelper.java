package com.fenterex;

public class PermissionHelper {

    public static PermissionHelper instance;

    /**
     * Creates the single shared instance on the first call. Later calls return that same object.
     */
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
}
