/*
 * Mutable profile record that is filled field by field through setters and read back through
 * matching getters, with no logic beyond assignment. It shares no type with Login, so an object of
 * one cannot stand in for the other. Moving data between them means copying each of the twenty
 * fields, and a field added to one class does not appear in the other.
 */
package com.lanvinia.flowcat.bean;

// 获取个人资料时的信息，字段与Login相同
public class PersonMessage {
	private String Address;
	/**
	 * AgentId is a String here while CustomerId is an int, so agent ids must be compared with
	 * equals, not ==.
	 */
	private String AgentId;
	private double Balance;
	private String Birthday;
	private String CreateDate;
	/**
	 * CustomerId defaults to 0 before setCustomerId runs, which cannot be told apart from a real
	 * id of 0.
	 */
	private int CustomerId;
	private String CustomerName;
	private String Gender;
	private String IDCard;
	/**
	 * IsTAgent and Marriage are ints with no constants or checks here, so any int value is
	 * accepted.
	 */
	private int IsTAgent;
	private int LevelId;
	private int Marriage;
	private String Memo;
	private String MobilePhone;
	private String Password;
	private String QQ;
	private int TotalFlow;
	/**
	 * A double, like Balance, so repeated additions can drift by small rounding amounts.
	 */
	private double TotalRecharge;
	private int TypeId;
	private String TypeName;

	public String getAddress() {
		return Address;
	}

	public String getAgentId() {
		return AgentId;
	}

	public double getBalance() {
		return Balance;
	}

	public String getBirthday() {
		return Birthday;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public int getCustomerId() {
		return CustomerId;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public String getGender() {
		return Gender;
	}

	public String getIDCard() {
		return IDCard;
	}

	public int getIsTAgent() {
		return IsTAgent;
	}

	public int getLevelId() {
		return LevelId;
	}

	public int getMarriage() {
		return Marriage;
	}

	public String getMemo() {
		return Memo;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public String getPassword() {
		return Password;
	}

	public String getQQ() {
		return QQ;
	}

	public int getTotalFlow() {
		return TotalFlow;
	}

	public double getTotalRecharge() {
		return TotalRecharge;
	}

	public int getTypeId() {
		return TypeId;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public void setAgentId(String agentId) {
		AgentId = agentId;
	}

	public void setBalance(double balance) {
		Balance = balance;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public void setCustomerId(int customerId) {
		CustomerId = customerId;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	public void setIDCard(String iDCard) {
		IDCard = iDCard;
	}

	public void setIsTAgent(int isTAgent) {
		IsTAgent = isTAgent;
	}

	public void setLevelId(int levelId) {
		LevelId = levelId;
	}

	public void setMarriage(int marriage) {
		Marriage = marriage;
	}

	public void setMemo(String memo) {
		Memo = memo;
	}

	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public void setQQ(String qQ) {
		QQ = qQ;
	}

	public void setTotalFlow(int totalFlow) {
		TotalFlow = totalFlow;
	}

	public void setTotalRecharge(double totalRecharge) {
		TotalRecharge = totalRecharge;
	}

	public void setTypeId(int typeId) {
		TypeId = typeId;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

}
