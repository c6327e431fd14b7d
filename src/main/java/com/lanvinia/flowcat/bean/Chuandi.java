/*
 * Serializable carrier of one public field, agentName, which callers read and write directly
 * without accessors.
 */
package com.lanvinia.flowcat.bean;

import java.io.Serializable;

public class Chuandi implements Serializable {
	public String agentName;
}
