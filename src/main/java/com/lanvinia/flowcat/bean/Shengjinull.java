/*
 * Holds one string, ZT, which is null until setZT stores a value.
 */
package com.lanvinia.flowcat.bean;

/**此类专门是用来描述提交订单时返回的ZT
 */

public class Shengjinull {
	private String ZT;

	public String getZT() {
		return ZT;
	}

	public void setZT(String zT) {
		ZT = zT;
	}

}
