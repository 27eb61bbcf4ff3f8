package com.drarilio.gamepay;

import android.content.SharedPreferences;

/**
 * 取消交易檢查類別
 * 作用 : 處理購買、付款、驗證的middle person
 */
public class PreviousOrder {
	
	private static PreviousOrder instance = null;
	private SharedPreferences sharedPreferences;
	
	public static PreviousOrder getInstance(){
		if(instance == null){
			instance = new PreviousOrder();
		}
		return instance ;
	}
	
	/**
	 * Activity 使用共享參數，使空間及參數可共通，不可替換、銷毀
	 * @param sharedPreferences 上層共享參數
	 */
	public void setSharedPreferences(SharedPreferences sharedPreferences){
		this.sharedPreferences = sharedPreferences;
	}
	
	/**
	 * store data in case of unfinished order when payment, verify, order failed, or certain
	 * situation that order transaction can't be completed
	 * @param previousV1OrderId game order id
	 * @param previousOrderId payment order id
	 * @param previousServerId  game server id
	 * @param previousRoleId game player role id
	 * @param previousProductId payment product id
	 * @param previousTransactionId payment transaction id
	 * @param previousExtraInfo additional information 
	 * @param previousPayType different method of payment
	 */
	public void storePreviousOrder(
			String previousV1OrderId,
			String previousOrderId,
			String previousServerId,
			String previousRoleId,
			String previousProductId,
			String previousTransactionId,
			String previousExtraInfo,
			String previousPayType)	{
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("Game_Pay_V1_Order_ID", previousV1OrderId);
		editor.putString("Game_Pay_Order_ID", previousOrderId);
		editor.putString("Game_Pay_Server_ID", previousServerId);
		editor.putString("Game_Pay_Role_ID", previousRoleId);
		editor.putString("Game_Pay_Product_ID", previousProductId);
		editor.putString("Game_Pay_Transaction_ID", previousTransactionId);
		editor.putString("Game_Pay_Extra_Info", previousExtraInfo);
		editor.putString("Game_Pay_Type", previousPayType);
		editor.commit();
	}
	
	public String getPreviousV1OrderId(){
		return sharedPreferences.getString("Game_Pay_V1_Order_ID", "0");
	}
	
	public String getPreviousOrderId(){
		return sharedPreferences.getString("Game_Pay_Order_ID", "0");
	}
	
	public String getPreviousServerId(){
		return sharedPreferences.getString("Game_Pay_Server_ID", "0");
	}
	
	public String getPreviousRoleId(){
		return sharedPreferences.getString("Game_Pay_Role_ID", "0");
	}
	
	public String getPreviousProductId(){
		return sharedPreferences.getString("Game_Pay_Product_ID", "0");
	}
	
	public String getPreviousTransactionId(){
		return sharedPreferences.getString("Game_Pay_Transaction_ID", "0");
	}
	
	public String getPreviousExtraInfo(){
		return sharedPreferences.getString("Game_Pay_Extra_Info", "0");
	}
	
	public String getPreviousPayType(){
		return sharedPreferences.getString("Game_Pay_Type", "0");
	}
	
	/**
	 * clear all previous order data
	 */
	public void clearPreviousOrder(){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("Game_Pay_V1_Order_ID");
		editor.remove("Game_Pay_Order_ID");
		editor.remove("Game_Pay_Server_ID");
		editor.remove("Game_Pay_Role_ID");
		editor.remove("Game_Pay_Product_ID");
		editor.remove("Game_Pay_Transaction_ID");
		editor.remove("Game_Pay_Extra_Info");
		editor.remove("Game_Pay_Type");
		editor.commit();
	}
}
