package com.cyvivo;

/**
 * One visit row. The dates are kept as strings exactly as received.
 */
class ListVisitAM { // данные для таблицы ListView для визитов с меню

	public String id, name, desc, dateFrom, dateTo;
	
	public ListVisitAM() {
		super();
	}

	public ListVisitAM(String id, String name, String desc, String dateFrom, String dateTo) {
		super();
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
	}
}
