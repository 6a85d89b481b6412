/*
 * One selectable list entry: a photo resource id, a display name and a checked flag.
 */
package com.cyvivo;

class Masters {

	public int photo;
	public String fio;
	public Boolean check;

	public Masters() {
		super();
	}

	public Masters(int photo, String fio, Boolean check) {
		super();
		this.photo = photo;
		this.fio = fio;
		this.check = check;
	}
}
