/*
 * Plain data holder: its public fields are set either one by one after the empty constructor or
 * all at once by the eight-argument constructor, and it has no behavior of its own.
 */
package com.cyvivo;

class DatesPTT {
	public String evtId;
	public String iId;
	public String iLname;
	public String iFname;
	public String iPname;
	public String iDepart;
	public int interval;
	public String iFlags;

	public DatesPTT() {
		super();
	}

	public DatesPTT(String evtId, String iId, String iLname, 
			String iFname,
			String iPname, String iDepart, int interval,
			String iFlags) {
		super();
		this.evtId = evtId;
		this.iId = iId;
		this.iLname = iLname;
		this.iFname = iFname;
		this.iPname = iPname;
		this.iDepart = iDepart;
		this.interval = interval;
		this.iFlags = iFlags;

	}
}
