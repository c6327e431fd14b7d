/*
 * Pairs two strings, shang and xia, each with its own getter and setter. Because the class is
 * Serializable, both fields belong to its serialized form.
 */
package com.lanvinia.flowcat.bean;

import java.io.Serializable;

/**  用来封装流量卡订单中上下两部分记录回报信息
 */

public class Huibao implements Serializable {
	private String shang;
	private String xia;

	public String getShang() {
		return shang;
	}

	public String getXia() {
		return xia;
	}

	public void setShang(String shang) {
		this.shang = shang;
	}

	public void setXia(String xia) {
		this.xia = xia;
	}
}
