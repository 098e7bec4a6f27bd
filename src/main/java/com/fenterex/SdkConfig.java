package com.fenterex;

public class SdkConfig{

    public static String sdkVersion =  "";

    public static int retryCount;

    public static int initState;

    public static int loginType;
}
