/*
 * Plain holder of three strings for a phone number, its city and its operator. Each getter returns
 * what its setter last stored, or null before any call.
 */
package com.lanvinia.flowcat.bean;

public class Attribution {
	private String Mobile;
	private String TelCity;
	private String TelOperator;

	public String getMobile() {
		return Mobile;
	}

	public String getTelCity() {
		return TelCity;
	}

	public String getTelOperator() {
		return TelOperator;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public void setTelCity(String telCity) {
		TelCity = telCity;
	}

	public void setTelOperator(String telOperator) {
		TelOperator = telOperator;
	}

}
