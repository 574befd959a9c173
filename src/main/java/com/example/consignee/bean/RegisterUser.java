/*
 * Write-only registration data: there are only setters, so the values are read by serializing the
 * fields directly, as the Gson-based JsonUtils.toJson does. Every value is a String, including the
 * phone number and the code, and any field left unset stays null.
 */
package com.example.consignee.bean;

/**
 * 注册信息，字段名即服务器读取的JSON名
 */
public class RegisterUser {
	private String userNo;// 手机号
	private String password;
	private String userName;
	private String address;
	private String compName;// 快递公司
	private String trackNo;// 车牌号
	private String cardNo;// 身份证号
	private String code;// 验证码

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public void setTrackNo(String trackNo) {
		this.trackNo = trackNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
