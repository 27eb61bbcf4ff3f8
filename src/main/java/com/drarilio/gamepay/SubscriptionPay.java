/*
 * Holds the server id, role id and completion listener for a subscription, then starts
 * SubscriptionProcess. One lazily created instance is shared, and SubscriptionProcess reads these
 * values from it once in its onCreate. For that reason setPlayerInfo and setListener must be
 * called before executePayment; later changes do not reach a screen that is already running.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.content.Intent;

import com.drarilio.tool.MessageDialogBuilder;

public class SubscriptionPay {

	private static SubscriptionPay instance = null;
	private Activity activity ;
	private PurchaseCompleteListener purchaseCompleteListener ;
	private String serverId ;
	private String roleId ;
	
	/**
	 * @remark
	 * 取得實體
	 */
	public static SubscriptionPay getInstance(){
		if(instance == null){
			instance = new SubscriptionPay();
		}
		
		return instance ;
	}
	
	public SubscriptionPay setPlayerInfo(
			String serverId, 
			String roleId){
		
		this.serverId = serverId;
		this.roleId = roleId;
		
		return instance ;
	}
	
	public String getServerId(){
		// Returns null if setPlayerInfo was never called; there is no empty-string fallback here.
		return serverId;
	}
	
	public String getRoleId(){
		return roleId;
	}
	
	/**
	 * @remark
	 * 設置回調
	 * null尚未設置
	 */
	private PurchaseCompleteListener defaultPurchaseCompleteListener = new PurchaseCompleteListener(){
		@Override
		public void Unfinish() {
			new MessageDialogBuilder(activity).setMessage("Unfinish").build().show() ;
		}
		
		@Override
		public void Sucess() {
			new MessageDialogBuilder(activity).setMessage("Success").build().show() ;
		}
		
		@Override
		public void Fail() {
			new MessageDialogBuilder(activity).setMessage("Failed").build().show() ;
		}
		
		@Override
		public void Cancel() {
			new MessageDialogBuilder(activity).setMessage("Cancel").build().show() ;
		}
	};
	
	public SubscriptionPay setListener(PurchaseCompleteListener listener){
		this.purchaseCompleteListener = listener;
		return instance ;
	}
	
	public PurchaseCompleteListener getListener(){
		// Falls back to the default listener, so SubscriptionProcess always has a non-null
		// listener to call.
		if(purchaseCompleteListener == null){
			return defaultPurchaseCompleteListener;
		}else{
			return purchaseCompleteListener ;
		}
	}
	
	/**
	 * Keeps the Activity for the default dialogs, then launches the subscription screen through an
	 * explicit intent.
	 */
	public void executePayment(Activity activity){
		this.activity = activity;
		
		Intent intent = new Intent();
		intent.setClass(activity, SubscriptionProcess.class);
		activity.startActivity(intent);
	}
}
