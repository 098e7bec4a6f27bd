/*
 * Read by ApiClient.post on every request, so a change applies from the next request on.
 */
package cn.ks.sdk;

/**
 * Which server the SDK talks to: the live one when ON_LINE, else the test one.
 */
public class ReleasePro {
    public static boolean ON_LINE = true;
}
