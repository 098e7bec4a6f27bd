/*
 * Declares no members, so implementing it adds no behaviour or obligations.
 */
package com.fenterex;

public interface ClickListener {
}
