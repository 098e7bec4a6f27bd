/*
 * Holds one float-ball menu entry read from the init reply; it exposes getters only.
 */
package cn.ks.sdk.entry;

/**
 * One row of the float ball's menu, from the init reply: its label and the page it opens.
 */
public class FloatMenu {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
