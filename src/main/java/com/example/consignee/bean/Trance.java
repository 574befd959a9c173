/*
 * A plain holder for one tracking record of a parcel: bill number, operation, time, node name,
 * recipient phone, shelf number and transport state, all kept as strings. Every getter returns
 * exactly what the matching setter stored, or null before any set, with no parsing or checks.
 */
package com.example.consignee.bean;

/**
 * 包裹的一条物流记录
 */
public class Trance {
	private String billNo;
	private String opertion;// 操作
	private String opTime;
	private String nodeName;
	private String destTel;
	private String shelfNo;
	/**
	 * Kept as the text it arrived in; nothing here maps it to a meaning.
	 */
	private String tspState;

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getOpertion() {
		return opertion;
	}

	public void setOpertion(String opertion) {
		this.opertion = opertion;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getDestTel() {
		return destTel;
	}

	public void setDestTel(String destTel) {
		this.destTel = destTel;
	}

	public String getShelfNo() {
		return shelfNo;
	}

	public void setShelfNo(String shelfNo) {
		this.shelfNo = shelfNo;
	}

	public String getTspState() {
		return tspState;
	}

	public void setTspState(String tspState) {
		this.tspState = tspState;
	}
}
