/*
 * Mutable holder for one price type's id, name, amount and discount. It implements Serializable,
 * so all four fields go into its default serialized form, and changing the field set changes the
 * default serialVersionUID that Java computes for it.
 */
package com.lanvinia.flowcat.bean;

import java.io.Serializable;

/**
 * 此类描述的是：代理提交订单bean
 */

public class AgentUserPay implements Serializable {
	/**
	 * Each getter returns what its setter last stored. Numbers read 0 until they are set.
	 */
	private double TypeAmount;
	private int TypeId;
	private String TypeName;
	private double discount;

	public double getDiscount() {
		return discount;
	}

	public double getTypeAmount() {
		return TypeAmount;
	}

	public int getTypeId() {
		return TypeId;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setTypeAmount(double typeAmount) {
		TypeAmount = typeAmount;
	}

	public void setTypeId(int typeId) {
		TypeId = typeId;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

}
