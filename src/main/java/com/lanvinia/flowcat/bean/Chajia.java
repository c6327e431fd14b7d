/*
 * Holds a single string, prince, which reads null until setPrince runs.
 */
package com.lanvinia.flowcat.bean;

public class Chajia {
	private String prince;

	public String getPrince() {
		return prince;
	}

	public void setPrince(String prince) {
		this.prince = prince;
	}
}
