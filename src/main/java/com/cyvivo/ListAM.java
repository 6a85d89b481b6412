/*
 * Holds one list entry: a picture resource id and an info string.
 */
package com.cyvivo;

class ListAM {

	public int amPicture;
	public String amInfo;

	public ListAM() {
		super();
	}

	public ListAM(int amPicture, String amInfo) {
		super();
		this.amPicture = amPicture;
		this.amInfo = amInfo;
	}
}
