package com.evvetia.tradehawk.requestObjects;

/**
 * An asynchronous request on the user: name is the endpoint below user/, e.g. "profile".
 */
public class UserRequest {
	/**
	 * With name "profile" the request goes to user/profile.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
