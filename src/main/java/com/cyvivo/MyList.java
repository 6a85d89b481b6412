package com.cyvivo;

/**
 * Row data shown by MyListAdapter. The adapter calls equals() on str6, strFree, strFpay, strFnew,
 * strFreg and strWri, so these must be non-null.
 */
class MyList 
{
	public String
	strId,
	strL,
	strR,
	
	str1,
	str2,
	strDate,
	strMonth,
	strYear,
	str0,
	
	str3,
	str4,
	str5,
	str6,
	str7,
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
	 * strR, textN to strN.
	 */
	public MyList(String strDate, String strM, String strYear, String strLists, String text0, String text1, String text2,
			String strId, String text3, String text4, String text5, String text6,
			String text7, String strFree, String strFpay, String strFnew, String strFreg,
			int colorI, String strRests, String strWri, String strPrName) {
		
		super();
		
		this.strDate = strDate;
		this.strMonth = strM;
		this.strYear = strYear;
		this.strL = strLists;
		this.str0 = text0;
		this.str1 = text1;
		this.str2 = text2;
		this.strId = strId;
		
		this.str3 = text3;
		this.str4 = text4;
		this.str5 = text5;
		this.str6 = text6;
		this.str7 = text7;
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
