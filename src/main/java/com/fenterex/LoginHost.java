/*
 * An empty interface; implementing it requires no methods at all.
 */
package com.fenterex;

public interface LoginHost {
}
