/*
 * Lazily creates one shared AppSingleton on the first getInstance call, with creation guarded by a
 * class-level lock.
 */
package com.fenterex;

public class AppSingleton {
    public static AppSingleton instance;

    public static AppSingleton getInstance() {
        synchronized (AppSingleton.class) {
            if (instance == null) {
                instance = new AppSingleton();
            }
        }
        return instance;
    }
}
