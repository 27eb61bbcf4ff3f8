/*
 * Callbacks for a purchase's outcome; GamePayProcess calls Unfinish after confirming a stored
 * earlier order.
 */
package com.drarilio.gamepay;

public interface PurchaseCompleteListener {

	void Cancel();

	void Fail();

	void Sucess();

	void Unfinish();

}
