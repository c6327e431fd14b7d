/*
 * Carries two strings, Version and Package_Name, which are null until their setters run. No
 * version comparison happens here.
 */
package com.lanvinia.flowcat.bean;

public class Check {
	private String Version;

	private String Package_Name;

	public String getPackage_Name() {
		return Package_Name;
	}

	public String getVersion() {
		return Version;
	}

	public void setPackage_Name(String packageName) {
		Package_Name = packageName;
	}

	public void setVersion(String version) {
		Version = version;
	}

}
