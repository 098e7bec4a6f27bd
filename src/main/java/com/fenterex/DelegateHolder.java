/*
 * Wraps one NoticeDialog4 as a ClickListener, kept in a final field.
 */
package com.fenterex;

public final class DelegateHolder implements ClickListener {
	public final NoticeDialog4 delegate;

	public DelegateHolder(NoticeDialog4 delegate) {
		this.delegate = delegate;
	}
}
