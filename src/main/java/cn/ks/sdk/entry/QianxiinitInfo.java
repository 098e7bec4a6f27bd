/*
 * Carries the game's init parameters: its two ids, the orientation flag and the float ball's
 * starting position.
 */
package cn.ks.sdk.entry;

/**
 * What the game hands to init: its ids, the orientation and the float ball's start position.
 */
public class QianxiinitInfo {
    private String fromId;
    private String gameId;
    /**
     * landS has a setter but no getter, so it can be read only from the field itself.
     */
    private boolean landS;
    /**
     * The float ball's starting coordinates. Both default to 0 when the game never sets them.
     */
    private int xLocation;
    private int yLocation;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setLandS(boolean landS) {
        this.landS = landS;
    }

    public int getxLocation() {
        return xLocation;
    }

    public void setxLocation(int xLocation) {
        this.xLocation = xLocation;
    }

    public int getyLocation() {
        return yLocation;
    }

    public void setyLocation(int yLocation) {
        this.yLocation = yLocation;
    }
}
