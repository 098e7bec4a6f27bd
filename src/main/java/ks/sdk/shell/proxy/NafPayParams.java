/*
 * A mutable holder for one payment request that the game fills in and passes to
 * ICommonInterface.pay. It does no validation. Amounts are ints in fen, so 6 yuan is stored as
 * 600, and an int caps a single amount at about 21 million yuan. Several fields (buyNum,
 * partyName, per_price, remainCoinNum, time, vip) have setters only, so other code can read them
 * only through reflection, such as Gson turning the whole object into JSON.
 */
package ks.sdk.shell.proxy;

import ks.sdk.common.bean.IOrder;

/**
 * 游戏的支付参数，金额单位为分；orderId 为游戏（cp）的订单号
 */
public class NafPayParams {
    private int buyNum;
    private String callBackUrl;
    private String extension;
    private String orderId;
    private String partyName;
    /**
     * Nothing here checks that totalPrice equals per_price times buyNum. With per_price 600 and
     * buyNum 2, totalPrice must be set to 1200 by the caller.
     */
    private int per_price;
    private String productDesc;
    private String productId;
    private String productName;
    private int ratio;
    private int remainCoinNum;
    private String roleId;
    private int roleLevel;
    private String roleName;
    private int serverId;
    private String serverName;
    private long time;
    private int totalPrice;
    /**
     * vip is a String here but an int in NafUserExtraData, so copying it between the two needs a
     * conversion.
     */
    private String vip;
    /**
     * transient keeps nafOrder out of Gson and Java serialization, so JSON made from this object
     * never includes the order.
     */
    private transient IOrder nafOrder;

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPer_price(int per_price) {
        this.per_price = per_price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Returns whatever was set, in fen. An unset price reads as 0.
     */
    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public IOrder getNafOrder() {
        return nafOrder;
    }

    /**
     * The order is kept only in memory, because the transient field does not survive
     * serialization.
     */
    public void setNafOrder(IOrder nafOrder) {
        this.nafOrder = nafOrder;
    }
}
