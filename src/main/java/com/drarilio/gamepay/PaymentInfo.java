/*
 * Holds one payment's details in a single process-wide instance that GamePay fills and other code
 * reads back. Most getters turn a null field into "", but getWebViewUrl and getProductPrice return
 * whatever is stored, null included. onDestroy drops the instance, so the next getInstance starts
 * with every field null and earlier values are lost.
 */
package com.drarilio.gamepay;

public class PaymentInfo {
	private String extraInfo ;
	private String roleId ;
	private String orderId;
	private String productId;
	private String productName ;
	private String productPrice ;
	private String productImageUrl ;
	private String serverId ;
	private String transactionId;
	private String webViewUrl ;
	private String v1orderId;
	private String contentId;
	
	/**
	 * Created lazily by getInstance and reset only by onDestroy.
	 */
	private static PaymentInfo instance = null;
	
	public static PaymentInfo getInstance(){
		if(instance == null){
			instance = new PaymentInfo();
		}
		return instance ;
	}
	
	public void setWebViewUrl(String url){
		this.webViewUrl = url ;
	}
	
	public String getWebViewUrl(){
		return webViewUrl ;
	}
	
	public void setOrderId(String orderId){
		this.orderId = orderId ;
	}
	
	public String getOrderId(){
		// Null becomes "", so a caller can read an order id that was never set without a null
		// check.
		return (orderId == null) ? "" : orderId;
	}
	
	public void setV1OrderId(String v1orderId){
		this.v1orderId = v1orderId ;
	}
	
	public String getV1OrderId(){
		return (v1orderId == null) ? "" : v1orderId;
	}
	
	public void setTransactionId(String transactionId){
		this.transactionId = transactionId ;
	}
	
	public String getTransactionId(){
		return (transactionId == null) ? "" : transactionId;
	}
	
	public void setServerId(String serverId){
		this.serverId = serverId;
	}
	
	public String getServerId(){
		return (serverId == null) ? "" : serverId;
	}
	
	public void setRoleId(String roleId){
		this.roleId = roleId;
	}
	
	public String getRoleId(){
		return (roleId == null) ? "" : roleId;
	}
	
	public void setProductId(String productId){
		this.productId = productId;
	}
	
	public String getProductId(){
		return (productId == null) ? "" : productId;
	}
	
	public void setProductName(String productName){
		this.productName = productName ;
	}
	
	public String getProductName(){
		return (productName == null) ? "" : productName;
	}
	
	public void setProductPrice(String productPrice){
		this.productPrice = productPrice ;
	}
	
	public String getProductPrice(){
		// Unlike most getters here, this passes null through unchanged when no price was set.
		return productPrice ;
	}
	
	public void setProductImageUrl(String productImageUrl){
		this.productImageUrl = productImageUrl;
	}
	
	public String getProductImageUrl(){
		return (productImageUrl == null) ? "" : productImageUrl;
	}
	
	public void setExtraInfo(String extraInfo){
		this.extraInfo = extraInfo;
	}
	
	public String getExtraInfo(){
		return (extraInfo == null) ? "" : extraInfo;
	}
	
	public static void onDestroy(){
		// Only the static reference is cleared; a caller still holding the old object keeps its
		// values.
		instance = null;
	}
}
