/*
 * Collects one purchase's product and player details and starts the payment screen. Everything
 * hangs off a single lazily created instance whose setters chain. Product, player and extra
 * details go into the shared PaymentInfo singleton rather than into this object, so any code
 * reading PaymentInfo.getInstance() sees them. executePayment records the calling Activity and
 * launches GamePayProcess. Outcomes reach the caller through the listener returned by getListener,
 * which falls back to a built-in listener that only shows dialogs.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.content.Intent;

import com.drarilio.tool.MessageDialogBuilder;

/**
 * 產品購買
 *
 * 使用方法
 *
 * 購買驗證完成回調函數
 *
 * PurchaseCompleteListener PurchaseComplete = new PurchaseCompleteListener() {
 *		Cancel(); 		取消購買、付款、驗證
 *		Fail(); 		購買、付款、驗證發生錯誤
 *		Sucess(); 		購買驗證完成
 *		Unfinish(); 	解除交易
 * }
 *
 * GamePay.getInstance()						實體
 * .setListener(PurchaseComplete);				設置回調
 * .setProduct(
 * 			String productId, 					購買產品ID
 * 			String productName, 				購買產品名稱
 * 			String productPrice, 				購買產品總金額
 * 			String productImageUrl)				購買產品圖片網址
 * .setPlayerInfo(
 * 			String serverId, 					遊戲伺服器ID
 * 			String roleId)						遊戲角色ID
 * .executePayment(Activity);					開始付款流程
 */
public class GamePay {

	/**
	 * Created on the first getInstance call by a plain null check.
	 */
	private static GamePay instance = null;
	/**
	 * Set only by executePayment; the default listener's dialogs are built on it, so they need
	 * executePayment to have run first.
	 */
	private Activity activity ;
	/**
	 * Points at the PaymentInfo singleton after setProduct or setPlayerInfo; setExtraInfo writes
	 * to the singleton without going through this field.
	 */
	private PaymentInfo productInfo ;
	private PurchaseCompleteListener purchaseCompleteListener ;
	
	/**
	 * @remark
	 * 取得實體
	 */
	public static GamePay getInstance(){
		if(instance == null){
			instance = new GamePay();
		}
		
		return instance ;
	}
	
	/**
	 * @remark
	 * 設置回調
	 * null尚未設置
	 */
	private PurchaseCompleteListener defaultPurchaseCompleteListener = new PurchaseCompleteListener(){
		// Each default callback shows a dialog whose message is a fixed English word for that
		// outcome.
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
	
	public GamePay setListener(PurchaseCompleteListener listener){
		this.purchaseCompleteListener = listener;
		// Returns the static instance rather than this, which is the same object whenever it was
		// obtained through getInstance.
		return instance ;
	}
	
	public PurchaseCompleteListener getListener(){
		// Null means no listener was set, so the default is returned and callers never get null.
		if(purchaseCompleteListener == null){
			return defaultPurchaseCompleteListener;
		}else{
			return purchaseCompleteListener ;
		}
	}
	
	public GamePay setProduct(
			String productId, 
			String productName, 
			String productPrice,
			String productImageUrl){
		
		// Fetched again on each call; if PaymentInfo.onDestroy dropped the old instance, this gets
		// a fresh one whose other fields are all null.
		productInfo = PaymentInfo.getInstance();
		productInfo.setProductId(productId);
		productInfo.setProductName(productName);
		productInfo.setProductPrice(productPrice);
		productInfo.setProductImageUrl(productImageUrl);
		
		return instance ;
	}
	
	public GamePay setExtraInfo(String extraInfo){
		PaymentInfo.getInstance().setExtraInfo(extraInfo);
		return instance ;
	}
	
	public GamePay setPlayerInfo(
			String serverId, 
			String roleId){
		
		productInfo = PaymentInfo.getInstance();
		productInfo.setServerId(serverId);
		productInfo.setRoleId(roleId);
		
		return instance ;
	}
	
	/**
	 * Returns as soon as the activity is started; the result arrives later through the listener.
	 */
	public void executePayment(Activity activity){
		this.activity = activity;
		
		Intent intent = new Intent();
		intent.setClass(activity, GamePayProcess.class);
		activity.startActivity(intent);
	}
}
