/*
 * A mutable holder for the role data the game reports through ICommonInterface.submitData, with no
 * validation of any field. Several fields (professionId, profession, power, roleGender, payTotal,
 * partyId, partyRoleId, partyRoleName) have setters only, so other code can read them only through
 * reflection, such as Gson turning the object into JSON.
 */
package ks.sdk.shell.proxy;

/**
 * 游戏上报的角色数据，dataType 1~5（3 进入游戏，5 退出游戏）
 */
public class NafUserExtraData {
    /**
     * Any int is stored here. Nothing limits it to the 1 to 5 range named above, and an unset
     * value reads as 0.
     */
    private int dataType;
    private int serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * An int here, as in NafPayParams, so the level can be copied between the two classes
     * directly.
     */
    private int roleLevel;
    private int professionId;
    private String profession;
    private int power;
    /**
     * An int here but a String in NafPayParams, so moving vip between the two classes needs a
     * conversion.
     */
    private int vip;
    private String roleGender;
    private int payTotal;
    private int remainCoinNum;
    private int partyId;
    private String partyName;
    private int partyRoleId;
    private String partyRoleName;
    /**
     * No units are enforced for these timestamps; they stay 0 until they are set.
     */
    private long roleCreateTime;
    private long roleLevelUpTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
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

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setProfessionId(int professionId) {
        this.professionId = professionId;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public void setPayTotal(int payTotal) {
        this.payTotal = payTotal;
    }

    public int getRemainCoinNum() {
        return remainCoinNum;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPartyRoleId(int partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    /**
     * Returns 0 when no creation time was set.
     */
    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }
}
