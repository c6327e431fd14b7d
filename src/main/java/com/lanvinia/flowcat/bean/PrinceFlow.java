/*
 * Holds a status string, a description string and a list of ReportsBean rows. Each row orders
 * itself by Flow parsed as an integer, so sorting the list arranges the rows by ascending Flow,
 * and FlowPrice and Discounts play no part in that order.
 */
package com.lanvinia.flowcat.bean;

import java.util.List;

/**定义流量
 */

public class PrinceFlow {
	private String description;
	private String status;
	private List<ReportsBean> reports;


	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}

	public List<ReportsBean> getReports() {
		return reports;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setReports(List<ReportsBean> reports) {
		this.reports = reports;
	}

	public static class ReportsBean implements Comparable<ReportsBean> {
		private String Flow;
		private double FlowPrice;
		private String OperatorType;
		private double Discounts;
		private String ProvinceId;

		public double getDiscounts() {
			return Discounts;
		}

		public String getFlow() {
			return Flow;
		}

		public double getFlowPrice() {
			return FlowPrice;
		}

		public String getOperatorType() {
			return OperatorType;
		}

		public String getProvinceId() {
			return ProvinceId;
		}

		public void setDiscounts(double discounts) {
			Discounts = discounts;
		}

		public void setFlow(String flow) {
			Flow = flow;
		}

		public void setFlowPrice(double flowPrice) {
			FlowPrice = flowPrice;
		}

		public void setOperatorType(String operatorType) {
			OperatorType = operatorType;
		}

		public void setProvinceId(String provinceId) {
			ProvinceId = provinceId;
		}

		@Override
		public int compareTo(PrinceFlow.ReportsBean reportsBean) {

			// Comparing Flow "100" with "30" gives a positive result because 100 > 30, whereas
			// text order would put "100" first. A null, blank or non-numeric Flow throws
			// NumberFormatException.
			return Integer.valueOf(this.getFlow()).compareTo(Integer.valueOf(reportsBean.getFlow()));
		}
	}
}
