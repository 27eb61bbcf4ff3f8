package com.drarilio.gamepay;

public interface PurchaseCompleteListener {

	public abstract void Cancel();

	public abstract void Fail();

	public abstract void Sucess();

	public abstract void Unfinish();

}
