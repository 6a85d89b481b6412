/*
 * Holds one main chat entry: a photo resource, an id, a kind, a header and a subheader.
 */
package com.cyvivo;

public class MainItem {
	int foto;
	String id, kind, header, subHeader;

	MainItem(int foto, String id, String kind, String header, String subHeader) {
		this.foto = foto;
		this.id = id;
		this.kind = kind;
		this.header = header;
		this.subHeader = subHeader;
	}
}
