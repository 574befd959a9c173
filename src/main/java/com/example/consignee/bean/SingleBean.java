/*
 * One entered parcel record with bill number, phone, shelf code and error text. Its identity is
 * the bill number alone: equals and hashCode both use only billNo, so two entries with the same
 * bill but different phones or shelves count as equal in sets, maps and contains checks. billNo
 * must be non-null before either method is called.
 */
package com.example.consignee.bean;

public class SingleBean {

	private String billNo;// 单号
	private String destTel;// 电话
	private String ErrorMsg;
	/**
	 * Starts at 1 rather than 0 unless setPosition changes it.
	 */
	private int position=1;
	private String shelfNo;// 货架码
	private String Error;
	public SingleBean(){
		
	}
	public SingleBean(String billNo,String destTel,String shelfNo){
		this.billNo=billNo;
		this.destTel=destTel;
		this.shelfNo=shelfNo;
	}
	
	public SingleBean(String billNo, String destTel, String shelfNo, String errorMsg) {
		super();
		this.billNo = billNo;
		this.destTel = destTel;
		this.shelfNo = shelfNo;
		this.ErrorMsg = errorMsg;
	}
	@Override
	public boolean equals(Object obj) {
		boolean flag=false;
		if(obj!=null){
			if(this==obj){
				flag=true;
			}else if(obj instanceof SingleBean){
				// Compares bill numbers only, and throws NullPointerException if this entry's
				// billNo is null.
				flag=billNo.equals(((SingleBean) obj).billNo);
			}
		}
		return flag;
	}
	@Override
	public int hashCode() {
		
		// Matches equals by hashing only billNo, and throws NullPointerException when it is null.
		return billNo.hashCode();
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.ErrorMsg = errorMsg;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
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

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		this.Error = error;
	}



}
