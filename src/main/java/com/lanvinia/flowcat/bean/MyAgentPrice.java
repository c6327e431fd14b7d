/*
 * Holds one price type's identity plus four double amounts: Amount, BackAmount, Discount and
 * TypeAmount. The class stores them separately and derives none from another, so any link between
 * them must be kept by the code that fills the object.
 */
package com.lanvinia.flowcat.bean;

public class MyAgentPrice {
	private double Amount;
	private double BackAmount;
	private double Discount;
	private double TypeAmount;
	private int TypeId;
	private String TypeName;

	public double getAmount() {
		return Amount;
	}

	public double getBackAmount() {
		return BackAmount;
	}

	public double getDiscount() {
		return Discount;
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

	public void setAmount(double amount) {
		Amount = amount;
	}

	public void setBackAmount(double backAmount) {
		BackAmount = backAmount;
	}

	public void setDiscount(double discount) {
		Discount = discount;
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
