/*
 * Immutable records of the account actions a game reports. A base holds openId and ext, Reg adds a
 * method, Login adds nothing, and Order and Pay share the Trade fields. Every field is final and
 * set only in a constructor, so an object never changes after it is built. The subclass, not a
 * field, tells which action an object stands for.
 */
package com.fenterex.lib.bean;

/**
 * 游戏上报的第三方账号行为：注册、登录、下单、支付
 */
public class LSLogActionData {
    private final String openId;
    private final String ext;

    public LSLogActionData(String openId, String ext) {
        this.openId = openId;
        this.ext = ext;
    }

    public String getOpenId() {
        return openId;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public String toString() {
        // getSimpleName gives the runtime subclass, so a Login with openId u1 and a null ext
        // prints Login{openId=u1, ext=null}; the Trade fields and Reg's method are not printed.
        return getClass().getSimpleName() + "{openId=" + openId + ", ext=" + ext + "}";
    }

    /**
     * Registration record; method is stored as given, with no check on its value.
     */
    public static class Reg extends LSLogActionData {
        private final String method;

        public Reg(String openId, String ext, String method) {
            super(openId, ext);
            this.method = method;
        }

        public String getMethod() {
            return method;
        }
    }

    /**
     * Adds nothing to the base; the type alone marks a login.
     */
    public static class Login extends LSLogActionData {
        public Login(String openId, String ext) {
            super(openId, ext);
        }
    }

    /**
     * 下单与支付共用的订单信息，金额单位为分
     */
    public abstract static class Trade extends LSLogActionData {
        /**
         * An int count of the smallest currency unit, so an amount of 6.48 is passed as 648.
         */
        private final int payAmount;
        private final String name;
        private final String id;
        private final int num;
        private final String pay_channel;
        private final String currency;
        private final String dsid;
        private final String dsname;
        private final String drid;
        private final String drname;
        private final String drlevel;

        /**
         * Package-private, so only subclasses in this package, Order and Pay, can call it; every
         * value is stored as given, with no range or null checks.
         */
        Trade(String openId, String ext, int payAmount, String name, String id, int num, String pay_channel,
              String currency, String dsid, String dsname, String drid, String drname, String drlevel) {
            super(openId, ext);
            this.payAmount = payAmount;
            this.name = name;
            this.id = id;
            this.num = num;
            this.pay_channel = pay_channel;
            this.currency = currency;
            this.dsid = dsid;
            this.dsname = dsname;
            this.drid = drid;
            this.drname = drname;
            this.drlevel = drlevel;
        }

        public int getPayAmount() {
            return payAmount;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public int getNum() {
            return num;
        }

        public String getPay_channel() {
            return pay_channel;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDsid() {
            return dsid;
        }

        public String getDsname() {
            return dsname;
        }

        public String getDrid() {
            return drid;
        }

        public String getDrname() {
            return drname;
        }

        public String getDrlevel() {
            return drlevel;
        }
    }

    /**
     * Placed-order record with the same fields as Pay; the two differ only by type.
     */
    public static class Order extends Trade {
        public Order(String openId, String ext, int payAmount, String name, String id, int num, String pay_channel,
                     String currency, String dsid, String dsname, String drid, String drname, String drlevel) {
            super(openId, ext, payAmount, name, id, num, pay_channel, currency, dsid, dsname, drid, drname, drlevel);
        }
    }

    /**
     * Paid-order record, built from the same arguments as Order.
     */
    public static class Pay extends Trade {
        public Pay(String openId, String ext, int payAmount, String name, String id, int num, String pay_channel,
                   String currency, String dsid, String dsname, String drid, String drname, String drlevel) {
            super(openId, ext, payAmount, name, id, num, pay_channel, currency, dsid, dsname, drid, drname, drlevel);
        }
    }
}
