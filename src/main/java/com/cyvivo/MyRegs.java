/*
 * Plain holder for one registration record. Every field is a String kept exactly as passed,
 * including the date, hour, minute, duration and the three colour parts. The constructor copies
 * each of its sixteen arguments into the field of the same name.
 */
package com.cyvivo;

class MyRegs
{
	public String regId;
	public String regType;
	public String regName;
	public String regDesc;
	public String regIid;
	public String regIlname;
	public String regIfname;
	public String regIpname;

	public String regIdepartament;
	public String regDate;
	public String regHour;
	public String regMinute;
	public String regDuration;
	public String regColorRed;
	public String regColorGreen;
	public String regColorBlue;

	/**
	 * No argument is checked or converted; nulls and empty strings are stored as given.
	 */
	public MyRegs(String regId, String regType, String regName, String regDesc, String regIid, String regIlname, String regIfname, String regIpname, String regIdepartament, String regDate,
				   String regHour, String regMinute, String regDuration, String regColorRed, String regColorGreen, String regColorBlue)
	{
		this.regId = regId;
		this.regType = regType;
		this.regName = regName;
		this.regDesc = regDesc;
		this.regIid = regIid;
		this.regIlname = regIlname;
		this.regIfname = regIfname;
		this.regIpname = regIpname;

		this.regIdepartament = regIdepartament;
		this.regDate = regDate;
		this.regHour = regHour;
		this.regMinute = regMinute;
		this.regDuration = regDuration;
		this.regColorRed = regColorRed;
		this.regColorGreen = regColorGreen;
		this.regColorBlue = regColorBlue;
	}
}
