package com.drarilio.gamepay;

public interface GamePayNotifyListener {

	public enum NotifyStatus {
		SUCCESS, ERROR
	}

	public abstract void Notify(NotifyStatus status);

}
