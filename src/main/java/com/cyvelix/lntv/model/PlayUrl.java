/*
 * Holds one string, PLAYURL450, with a plain getter and setter.
 */
package com.cyvelix.lntv.model;

public class PlayUrl {
	private String PLAYURL450;

	public String getPLAYURL450() {
		return PLAYURL450;
	}

	public void setPLAYURL450(String pLAYURL450) {
		PLAYURL450 = pLAYURL450;
	}
}
