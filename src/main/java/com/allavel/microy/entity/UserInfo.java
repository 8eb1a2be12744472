/*
 * Holds one usernumber string, which UserActivity uses as the room number to open.
 */
package com.allavel.microy.entity;

public class UserInfo {

	private String usernumber;

	public String getUsernumber() {
		return usernumber;
	}

	public void setUsernumber(String usernumber) {
		this.usernumber = usernumber;
	}

}
