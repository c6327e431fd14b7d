/*
 * Serializable order holder with six string fields and two doubles, disCount and oneprice, whose
 * accessors only store and return values. No field is derived from another here, so any total
 * built from oneprice and disCount is left to callers.
 */
package com.lanvinia.flowcat.bean;

import java.io.Serializable;

/**
 * 此类描述的是：下单提交
 */

public class UserPay implements Serializable{
	private String flowId;
	private String liuliangjia;
	private String phoneNum;
	/**
	 * The capital C in disCount carries into getDisCount and setDisCount, so callers must use that
	 * exact spelling.
	 */
	private double disCount;
	private double oneprice;
	private String yunyingshan;
	private String liuliangnum;
	/**
	 * payChannel is a free-form string, and nothing here limits it to a fixed set of values.
	 */
	private String payChannel;

	public double getDisCount() {
		return disCount;
	}

	public String getFlowId() {
		return flowId;
	}

	public String getLiuliangjia() {
		return liuliangjia;
	}

	public String getLiuliangnum() {
		return liuliangnum;
	}

	public double getOneprice() {
		return oneprice;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getYunyingshan() {
		return yunyingshan;
	}

	public void setDisCount(double disCount) {
		this.disCount = disCount;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public void setLiuliangjia(String liuliangjia) {
		this.liuliangjia = liuliangjia;
	}

	public void setLiuliangnum(String liuliangnum) {
		this.liuliangnum = liuliangnum;
	}

	public void setOneprice(double oneprice) {
		this.oneprice = oneprice;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setYunyingshan(String yunyingshan) {
		this.yunyingshan = yunyingshan;
	}
}
