/*
 * Declares no members; UpdateCallbackHolder implements it alongside its other listener roles.
 */
package com.fenterex;

public interface UpdateCallback {
}
