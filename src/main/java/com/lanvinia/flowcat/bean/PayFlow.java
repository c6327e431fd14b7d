/*
 * Flat mutable record of one order, holding its ids, phone and operator details, packet size,
 * prices, discounts, payment and several state values. Every accessor stores or returns its field
 * unchanged. Nothing here computes Payment from StandardPrice and the discounts, or checks these
 * values against each other. Dates are kept as strings, so this class does no parsing or time-zone
 * handling.
 */
package com.lanvinia.flowcat.bean;

public class PayFlow {
	private double ActualDiscount;
	private int AgentId;
	private double ChannelDiscount;
	private int ChannelId;
	/**
	 * CreateDate and DueDate are raw strings. Comparing them with compareTo gives time order only
	 * when both use the same fixed-width format.
	 */
	private String CreateDate;
	private int CustomerId;
	private String DueDate;
	private String MobilePhone;
	private String Network;
	private String Operator;
	private int OrderId;
	/**
	 * OrderNo is a string kept beside the numeric OrderId, and this class does not keep the two in
	 * step.
	 */
	private String OrderNo;
	private int PacketSize;
	/**
	 * Payment, StandardPrice and the three discount fields are doubles that are set independently,
	 * so a total computed from them may differ from Payment.
	 */
	private double Payment;
	private String Province;
	private double SalesDiscount;
	private String Source;
	private double StandardPrice;
	/**
	 * State and status differ only in case. State is a String and status is an int, each with its
	 * own accessors, getState and getStatus, so pick the right one when mapping values.
	 */
	private String State;
	private int status;
	private String TaskId;
	private String type;

	public double getActualDiscount() {
		return ActualDiscount;
	}

	public int getAgentId() {
		return AgentId;
	}

	public double getChannelDiscount() {
		return ChannelDiscount;
	}

	public int getChannelId() {
		return ChannelId;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public int getCustomerId() {
		return CustomerId;
	}

	public String getDueDate() {
		return DueDate;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public String getNetwork() {
		return Network;
	}

	public String getOperator() {
		return Operator;
	}

	public int getOrderId() {
		return OrderId;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public int getPacketSize() {
		return PacketSize;
	}

	public double getPayment() {
		return Payment;
	}

	public String getProvince() {
		return Province;
	}

	public double getSalesDiscount() {
		return SalesDiscount;
	}

	public String getSource() {
		return Source;
	}

	public double getStandardPrice() {
		return StandardPrice;
	}

	public String getState() {
		return State;
	}

	public int getStatus() {
		return status;
	}

	public String getTaskId() {
		return TaskId;
	}

	public String getType() {
		return type;
	}

	public void setActualDiscount(double actualDiscount) {
		ActualDiscount = actualDiscount;
	}

	public void setAgentId(int agentId) {
		AgentId = agentId;
	}

	public void setChannelDiscount(double channelDiscount) {
		ChannelDiscount = channelDiscount;
	}

	public void setChannelId(int channelId) {
		ChannelId = channelId;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public void setCustomerId(int customerId) {
		CustomerId = customerId;
	}

	public void setDueDate(String dueDate) {
		DueDate = dueDate;
	}

	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}

	public void setNetwork(String network) {
		Network = network;
	}

	public void setOperator(String operator) {
		Operator = operator;
	}

	public void setOrderId(int orderId) {
		OrderId = orderId;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public void setPacketSize(int packetSize) {
		PacketSize = packetSize;
	}

	public void setPayment(double payment) {
		Payment = payment;
	}

	public void setProvince(String province) {
		Province = province;
	}

	public void setSalesDiscount(double salesDiscount) {
		SalesDiscount = salesDiscount;
	}

	public void setSource(String source) {
		Source = source;
	}

	public void setStandardPrice(double standardPrice) {
		StandardPrice = standardPrice;
	}

	public void setState(String state) {
		State = state;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTaskId(String taskId) {
		TaskId = taskId;
	}

	public void setType(String type) {
		this.type = type;
	}

}
