/*
 * Fixed SDK settings made through Builder and read by other code, such as ReferResolver reading
 * refer through GameCore.sdkCommonParams. The constructor is package-private, so outside code gets
 * an instance only from Builder.build().
 */
package com.fenterex.lib.model;

import android.content.Context;

import com.fenterex.lib.model.ReferResolver;

public class SDKCommonParams {

    public Context mContext;

    public String refer;

    public String sVersion;

    public String dev;

    public String time;//sdk初始化时间

    public boolean debugStatus;

    /**
     * Copies the builder's values once, so later setter calls on that Builder leave this instance
     * unchanged.
     */
    SDKCommonParams(Builder builder) {
        this.mContext = builder.context;
        this.refer = builder.refer;
        this.sVersion = builder.version;
        this.dev = builder.dev;
        this.time = builder.time;
        this.debugStatus = builder.debugStatus;
    }

    /**
     * Only context and refer have setters. Every built instance therefore has version "1.0.0", dev
     * "", time equal to ReferResolver.START_TIME and debugStatus false.
     */
    public static class Builder {
        private Context context = null;

        /**
         * (选填)推广来源
         */
        private String refer;

        /**
         * (选填)sdk版本号
         */
        private String version = "1.0.0";

        /**
         * device ID
         */
        private String dev = "";

        /**
         * sdk初始化时间
         */
        private String time = ReferResolver.START_TIME;

        /**
         * SDK Debug 模式是否开启
         */
        private boolean debugStatus = false;

        public Builder setContext(Context val) {
            context = val;
            return this;
        }


        public Builder setRefer(String val) {
            refer = val;
            return this;
        }

        public SDKCommonParams build() {
            return new SDKCommonParams(this);
        }
    }

    /**
     * Same fields and defaults as Builder, all public. Each static getter returns one field of the
     * holder passed in and throws NullPointerException when the holder is null.
     */
    public static class ParamsHolder {
        public String refer;
        public Context context = null;
        public String version = "1.0.0";
        public String dev = "";
        public String time = ReferResolver.START_TIME;
        public boolean debugStatus = false;

        public static Context getContext(ParamsHolder holder) {
            return holder.context;
        }

        public static String getRefer(ParamsHolder holder) {
            return holder.refer;
        }

        public static String getVersion(ParamsHolder holder) {
            return holder.version;
        }

        public static String getTime(ParamsHolder holder) {
            return holder.time;
        }

        public static String getDev(ParamsHolder holder) {
            return holder.dev;
        }

        public static boolean isDebugStatus(ParamsHolder holder) {
            return holder.debugStatus;
        }
    }
}
