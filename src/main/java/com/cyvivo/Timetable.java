/*
 * Plain holder that pairs a timetable name with a Boolean check flag, set through the two-argument
 * constructor.
 */
package com.cyvivo;

//------------------------------------------------- Класс Timetable ----------------------------------------------------

class Timetable {
	public String name;	
	public Boolean check;

public Timetable() {
		
}

public Timetable(String name, Boolean check){
		this.name = name;		
		this.check = check;
}

}
