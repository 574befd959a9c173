/*
 * Holds the details of one overdue parcel as strings, together with its payment details. The
 * six-argument constructor sets only the parcel and shelf fields. Count, payment side, money, pay
 * time, order id, company and sign stay null until their setters run. The no-argument constructor
 * leaves every field null. No field is parsed or checked here, so callers must convert any number
 * or time themselves.
 */
package com.example.consignee.bean;

/**
 * 超期信息
 *
 */
public class Overdue{
    private String BillNo;// 快递单号
    private String Dtate;// 寄件时间
    private String DestTel;// 收件人电话
    private String ShelftDate;// 上架时间
    private String AdepositAddress;// 印单站码
    private String ShelfNumber;// 货架编码
    /**
     * Kept as a string, so it must be parsed before any arithmetic.
     */
    private String Count;// 超期收取费用多少个月的所对应的件数
    private String paySide;// 支付方式
    /**
     * The amount is a string, and this class does not check its format.
     */
    private String money;// 金额
    private String Date;// 支付时间
    private String orderId;// 订单id
    private String comPany;//公司名称
    /**
     * Stored as a string, not a boolean.
     */
    private String sign;//付款成功与否标识
    /**
     * Sets the first six fields only, in the order bill, send time, phone, shelf time, station
     * code, shelf code.
     */
    public Overdue(String BillNo, String Dtate, String DestTel, String ShelftDate, String AdepositAddress, String ShelfNumber) {
        this.BillNo = BillNo;
        this.Dtate = Dtate;
        this.DestTel = DestTel;
        this.ShelftDate = ShelftDate;
        this.AdepositAddress = AdepositAddress;
        this.ShelfNumber = ShelfNumber;
    }

    public Overdue() {

    }
    public String getBillNo() {
        return BillNo;
    }

    public void setBillNo(String billNo) {
        this.BillNo = billNo;
    }

    public String getDtate() {
        return Dtate;
    }

    public void setDtate(String dtate) {
        this.Dtate = dtate;
    }

    public String getDestTel() {
        return DestTel;
    }

    public void setDestTel(String destTel) {
        this.DestTel = destTel;
    }

    public String getShelftDate() {
        return ShelftDate;
    }

    public void setShelftDate(String shelftDate) {
        this.ShelftDate = shelftDate;
    }

    public String getAdepositAddress() {
        return AdepositAddress;
    }

    public void setAdepositAddress(String adepositAddress) {
        this.AdepositAddress = adepositAddress;
    }

    public String getShelfNumber() {
        return ShelfNumber;
    }

    public void setShelfNumber(String shelfNumber) {
        this.ShelfNumber = shelfNumber;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        this.Count = count;
    }

    public String getPaySide() {
        return paySide;
    }

    public void setPaySide(String paySide) {
        this.paySide = paySide;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getComPany() {
		return comPany;
	}

	public void setComPany(String comPany) {
		this.comPany = comPany;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}


}
