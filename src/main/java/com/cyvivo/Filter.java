/*
 * Holds one row of the filter list; a numstr of -1 with an empty desc marks a group header, and
 * check holds the row's selection.
 */
package com.cyvivo;

public class Filter {
	public int numstr;
	public String id;
	public String name;
	public String num;
	public String desc;
	public Boolean check;
	Filter(int numstr, String id, String name, String num, String desc, Boolean check) {
		this.numstr = numstr;
		this.id = id;
		this.name = name;
		this.num = num;
		this.desc = desc;
		this.check = check;
	}
}
