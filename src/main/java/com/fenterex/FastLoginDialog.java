/*
 * Static shared state; initState 0 makes ActivityHolder.initSdk create a CorePlatform.
 */
package com.fenterex;

public class FastLoginDialog{

    public static String sdkVersion =  "";

    public static int retryCount;

    public static int initState;

    public static int loginType;
}
