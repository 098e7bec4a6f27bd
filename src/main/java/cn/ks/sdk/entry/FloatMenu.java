package cn.ks.sdk.entry;

/**
 * One row of the float ball's menu, from the init reply: its label.
 */
public class FloatMenu {
    private String name;

    public String getName() {
        return name;
    }
}
