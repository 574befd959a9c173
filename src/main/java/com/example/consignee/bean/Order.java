/*
 * Mutable record of a bill number, phone and shelf number, filled either all at once by the
 * constructor or field by field through setters.
 */
package com.example.consignee.bean;

public class Order {
	private String billNo;
    private String destTel;
    private String shelfNo;

    /**
     * Leaves all three fields null until their setters run.
     */
    public Order(){

    }

    public Order(String billNo, String destTel, String shelfNo){
        this.billNo = billNo;
        this.destTel = destTel;
        this.shelfNo = shelfNo;
    }

    public String getBillNo(){
        return billNo;
    }

    public void setBillNo(String billNo){
        this.billNo = billNo;
    }

    public String getDestTel(){
        return destTel;
    }

    public void setDestTel(String destTel){
        this.destTel = destTel;
    }

    public String getShelfNo(){
        return shelfNo;
    }

    public void setShelfNo(String shelfNo){
        this.shelfNo = shelfNo;
    }

}
