/*
 * Wraps a single phone string with a getter and setter. Nothing here validates or formats the
 * number stored.
 */
package com.lanvinia.flowcat.bean;

/**下订单提交时用来描述MobilePhone
 */

public class Jiaji {
	private String MobilePhone;

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}

}
