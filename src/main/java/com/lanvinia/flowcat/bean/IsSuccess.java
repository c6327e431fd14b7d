/*
 * Holds one string, yz, which is null until setYz runs. No check is made on it here.
 */
package com.lanvinia.flowcat.bean;

/**此类描述的是：编号判断
 */

public class IsSuccess {
	private String yz;

	public String getYz() {
		return yz;
	}

	public void setYz(String yz) {
		this.yz = yz;
	}

}
