/*
 * Reports a payment page's outcome to its owner as success or error.
 */
package com.drarilio.gamepay;

public interface GamePayNotifyListener {

	public enum NotifyStatus {
		SUCCESS, ERROR
	}

	void Notify(NotifyStatus status);

}
