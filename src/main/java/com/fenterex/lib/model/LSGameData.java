/*
 * JSONObject subclass carrying the same server and role fields, fallbacks and builder as
 * LSEventData, but with no pay event code. It is a separate type, so the two cannot be passed for
 * each other. Values are written once by the main constructor and read back by opt-based getters.
 */
package com.fenterex.lib.model;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class LSGameData extends JSONObject {

    /**
     * Known eid codes; nothing here rejects other values.
     */
    public static final int EVENT_ENTER_ROLEINFO = 32;
    public static final int EVENT_UPDATE_ROLEINFO = 35;
    public static final int EVENT_CREATE_ROLEINFO = 31;

    /**
     * A null argument leaves its key out, since org.json's put removes keys for null values. The
     * getter then gives its fallback, e.g. a null drid reads back as "0".
     */
    public LSGameData(int eid, String dsid, String dsname, String drid, String drname,
                      String drlevel, String drbalance, String drvip, String dcountry,
                      String dparty, String rolectime, String rolelevelmtime, Object dext) {
        try {
            put("eid", eid)
                    .put("dsid", dsid)
                    .put("dsname", dsname)
                    .put("drid", drid)
                    .put("drname", drname)
                    .put("drlevel", drlevel)
                    .put("drbalance", drbalance)
                    .put("drvip", drvip)
                    .put("dcountry", dcountry)
                    .put("dparty", dparty)
                    .put("rolectime", rolectime)
                    .put("rolelevelmtime", rolelevelmtime)
                    .put("dext", dext);
        } catch (JSONException e) {
            // Reached only if dext is a non-finite number. The print is all that happens, and the
            // other keys are already set.
            e.printStackTrace();
        }
    }

    /**
     * getInt makes eid mandatory and throws JSONException when it is absent or not an int. Missing
     * ids, level, balance and vip become "0", missing times become "-1", missing names, country
     * and party become "", and a missing dext is omitted.
     */
    public LSGameData(JSONObject jsonObject) throws JSONException {
        this(jsonObject.getInt("eid"),
                jsonObject.optString("dsid", "0"),
                jsonObject.optString("dsname"),
                jsonObject.optString("drid", "0"),
                jsonObject.optString("drname"),
                jsonObject.optString("drlevel", "0"),
                jsonObject.optString("drbalance", "0"),
                jsonObject.optString("drvip", "0"),
                jsonObject.optString("dcountry"),
                jsonObject.optString("dparty"),
                jsonObject.optString("rolectime", "-1"),
                jsonObject.optString("rolelevelmtime", "-1"),
                jsonObject.opt("dext")
        );
    }

    //事件ID
    public int getEid() {
        // optInt falls back to 0 when eid is missing or not numeric.
        return optInt("eid");
    }

    //服务器ID
    public String getDsid() {
        return optString("dsid", "0");
    }

    //服务器名
    public String getDsname() {
        // optString without a fallback returns "" when the key is absent.
        return optString("dsname");
    }

    //角色ID
    public String getDrid() {
        return optString("drid", "0");
    }

    //角色名
    public String getDrname() {
        return optString("drname");
    }

    //角色等级
    public String getDrlevel() {
        return optString("drlevel", "0");
    }

    //角色余额
    public String getDrbalance() {
        return optString("drbalance", "0");
    }

    //VIP等级
    public String getDrvip() {
        return optString("drvip", "0");
    }

    //国家
    public String getDcountry() {
        return optString("dcountry");
    }

    //帮派名称
    public String getDparty() {
        return optString("dparty");
    }


    //创建角色时间
    public String getRolectime() {
        return optString("rolectime", "-1");
    }

    //角色升级时间
    public String getRolelevelmtime() {
        return optString("rolelevelmtime", "-1");
    }

    /**
     * 扩展字段
     */
    @Nullable
    public Object getDext() {
        // Null when dext was never stored, because a null put keeps no key.
        return opt("dext");
    }


    /**
     * Hands back this instance itself, so edits to the result alter this object.
     */
    public JSONObject toJSONObject() {
        return this;
    }

    /**
     * Chained setters store values that build() passes to the main constructor. Unset strings stay
     * null and are omitted from the JSON, and an unset eid is 0.
     */
    public static class Build {
        private int eid;
        private String dsid;
        private String dsname;
        private String drid;
        private String drname;
        private String drlevel;
        private String drbalance;
        private String drvip;
        private String dcountry;
        private String dparty;
        private Object dext;
        private String rolectime;
        private String rolelevelmtime;

        public Build setEid(int eid) {
            this.eid = eid;
            return this;
        }

        public Build setDsid(String dsid) {
            this.dsid = dsid;
            return this;
        }

        public Build setDsname(String dsname) {
            this.dsname = dsname;
            return this;
        }

        public Build setDrid(String drid) {
            this.drid = drid;
            return this;
        }

        public Build setDrname(String drname) {
            this.drname = drname;
            return this;
        }

        public Build setDrlevel(String drlevel) {
            this.drlevel = drlevel;
            return this;
        }

        public Build setDrbalance(String drbalance) {
            this.drbalance = drbalance;
            return this;
        }

        public Build setDrvip(String drvip) {
            this.drvip = drvip;
            return this;
        }

        public Build setDcountry(String dcountry) {
            this.dcountry = dcountry;
            return this;
        }

        public Build setDparty(String dparty) {
            this.dparty = dparty;
            return this;
        }

        public Build setRolectime(String rolectime) {
            this.rolectime = rolectime;
            return this;
        }

        public Build setRolelevelmtime(String rolelevelmtime) {
            this.rolelevelmtime = rolelevelmtime;
            return this;
        }

        public Build setDext(Object dext) {
            this.dext = dext;
            return this;
        }


        /**
         * Builds a fresh object each time from the values currently held.
         */
        public LSGameData build() {
            return new LSGameData(eid, dsid, dsname, drid, drname, drlevel, drbalance, drvip,
                    dcountry, dparty, rolectime, rolelevelmtime, dext);
        }
    }
}
