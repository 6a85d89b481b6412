package com.cyvivo;

/**
 * Row data shown by MyListAdapter. The adapter calls equals() on strPlaces, strFree, strFpay, strFnew,
 * strFreg and strWri, so these must be non-null.
 */
class MyList 
{
	public String
	strId,
	strL,
	strR,
	
	strEvtName,
	strIName,
	strDate,
	strMonth,
	strYear,
	strEvtId,
	
	strWeekDay,
	strTime,
	strDuration,
	strPlaces,
	strRoom,
	strFpay,
	strFnew,
	strFreg,
	strWri,
	strFree,
	strPrName;
	
	/**
	 * Color painted as the background of both side strips of the row.
	 */
	public int
	colorI;
	
	public MyList() {
		super();
	}
	/**
	 * Parameter names differ from the fields: strM goes to strMonth, strLists to strL, strRests to
	 * strR.
	 */
	public MyList(String strDate, String strM, String strYear, String strLists, String strEvtId, String strEvtName, String strIName,
			String strId, String strWeekDay, String strTime, String strDuration, String strPlaces,
			String strRoom, String strFree, String strFpay, String strFnew, String strFreg,
			int colorI, String strRests, String strWri, String strPrName) {
		
		super();
		
		this.strDate = strDate;
		this.strMonth = strM;
		this.strYear = strYear;
		this.strL = strLists;
		this.strEvtId = strEvtId;
		this.strEvtName = strEvtName;
		this.strIName = strIName;
		this.strId = strId;
		
		this.strWeekDay = strWeekDay;
		this.strTime = strTime;
		this.strDuration = strDuration;
		this.strPlaces = strPlaces;
		this.strRoom = strRoom;
		this.strFree = strFree;
		this.strFpay = strFpay;
		this.strFnew = strFnew;
		this.strFreg = strFreg;
		this.colorI = colorI;
		this.strR = strRests;
		this.strWri = strWri;
		this.strPrName = strPrName;
	}
}
