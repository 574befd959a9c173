/*
 * Holds a phone number, an order number, a send number and a state string as plain mutable fields.
 */
package com.example.consignee.bean;

public class BeanInfo {
	private String destTel;
	private String OrderNo;
	private String SendNo;
	private String tspState;
	
	public String getTspState() {
		return tspState;
	}
	public void setTspState(String tspState) {
		this.tspState = tspState;
	}
	public String getDestTel() {
		return destTel;
	}
	public void setDestTel(String destTel) {
		this.destTel = destTel;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public String getSendNo() {
		return SendNo;
	}
	public void setSendNo(String sendNo) {
		SendNo = sendNo;
	}
	@Override
	public String toString() {
		// Joins SendNo and OrderNo with no separator, so "A1" and "B2" give "A1B2", and a null
		// field prints as "null".
		return SendNo + OrderNo ;
	}
	
	
}
