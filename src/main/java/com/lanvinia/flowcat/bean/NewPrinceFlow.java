/*
 * Wraps a message, an apiState string and a list of ResultCodeBean entries. The nested bean orders
 * itself by Flow_Size read as an integer, so sorting the list arranges the entries by ascending
 * size.
 */
package com.lanvinia.flowcat.bean;

import java.util.List;

public class NewPrinceFlow {

	private String Message;

	private String apiState;

	private List<ResultCodeBean> resultCode;

	public String getApiState() {
		return apiState;
	}

	public String getMessage() {
		return Message;
	}

	public List<ResultCodeBean> getResultCode() {
		return resultCode;
	}

	public void setApiState(String apiState) {
		this.apiState = apiState;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public void setResultCode(List<ResultCodeBean> resultCode) {
		this.resultCode = resultCode;
	}


	public static class ResultCodeBean implements Comparable<ResultCodeBean> {

		private String Flow_ID;

		private String Flow_Price;

		private String Flow_Size;

		private String PassAgeWay;

		public String getFlow_ID() {
			return Flow_ID;
		}

		public String getFlow_Price() {
			return Flow_Price;
		}

		public String getFlow_Size() {
			return Flow_Size;
		}

		public String getPassAgeWay() {
			return PassAgeWay;
		}

		public void setFlow_ID(String flowId) {
			Flow_ID = flowId;
		}

		public void setFlow_Price(String flowPrice) {
			Flow_Price = flowPrice;
		}

		public void setFlow_Size(String flowSize) {
			Flow_Size = flowSize;
		}

		public void setPassAgeWay(String passAgeWay) {
			PassAgeWay = passAgeWay;
		}

		@Override
		public int compareTo(ResultCodeBean resultCodeBean) {

			// Both sizes are parsed with Integer.valueOf, so "512" sorts before "1024" because 512
			// < 1024, where plain string order would reverse them. A null, empty or non-digit size
			// such as "1G" throws NumberFormatException in the middle of the sort.
			return Integer.valueOf(this.getFlow_Size()).compareTo(Integer.valueOf(resultCodeBean.getFlow_Size()));

		}
	}
}
