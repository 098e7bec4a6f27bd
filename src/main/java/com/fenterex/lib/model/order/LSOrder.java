/*
 * Carries the fields of one order as a serializable bean on top of RequestInfo. Each private field
 * is reached through its getter and setter, with no checks or conversions.
 */
package com.fenterex.lib.model.order;

import com.fenterex.lib.model.RequestInfo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's structure. Adding or
 * removing fields changes that value, and objects serialized before the change can then no longer
 * be read back.
 */
public class LSOrder extends RequestInfo implements Serializable {
    private String dext;
    /**
     * dmoney is the only float field, and dradio and drLevel are the only int fields. All three
     * read 0 until set, while every String field reads null.
     */
    private float dmoney;
    private String doid;
    private String dosn;
    private String dpid;
    private int dradio;
    private String drid;
    private String drname;
    private int drLevel;
    private String dsid;
    private String dsname;
    private String dunit;
    private String gamesign;
    private String uid;

    public String getDext() {
        return dext;
    }

    public float getDmoney() {
        return dmoney;
    }

    public String getDoid() {
        return doid;
    }

    public String getDosn() {
        return dosn;
    }

    public String getDpid() {
        return dpid;
    }

    public int getDradio() {
        return dradio;
    }

    public String getDrid() {
        return drid;
    }

    public String getDrname() {
        return drname;
    }

    public String getDsid() {
        return dsid;
    }

    public String getDsname() {
        return dsname;
    }

    public String getDunit() {
        return dunit;
    }

    public String getGamesign() {
        return gamesign;
    }

    public String getUid() {
        return uid;
    }

    public void setDext(String dext) {
        this.dext = dext;
    }

    /**
     * Stores the float as given, and float keeps only about seven significant digits. For example,
     * 123456.78 is held as 123456.78125, the nearest float at a spacing of 0.0078125.
     */
    public void setDmoney(float dmoney) {
        this.dmoney = dmoney;
    }

    public void setDoid(String doid) {
        this.doid = doid;
    }

    public void setDosn(String dosn) {
        this.dosn = dosn;
    }

    public void setDpid(String dpid) {
        this.dpid = dpid;
    }

    /**
     * Like setDrLevel, this accepts any int, negatives included.
     */
    public void setDradio(int dradio) {
        this.dradio = dradio;
    }

    public int getDrLevel() {
        return drLevel;
    }

    public void setDrLevel(int drLevel) {
        this.drLevel = drLevel;
    }

    public void setDrid(String drid) {
        this.drid = drid;
    }

    public void setDrname(String drname) {
        this.drname = drname;
    }

    public void setDsid(String dsid) {
        this.dsid = dsid;
    }

    public void setDsname(String dsname) {
        this.dsname = dsname;
    }

    public void setDunit(String dunit) {
        this.dunit = dunit;
    }

    public void setGamesign(String gamesign) {
        this.gamesign = gamesign;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
