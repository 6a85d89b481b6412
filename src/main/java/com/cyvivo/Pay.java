/*
 * Holds one payment row: its name, date and price as text, and an int type that PayAdapter turns
 * into a colour.
 */
package com.cyvivo;

// платежи
public class Pay {
    public String name;
    public String date;
    public String price;
    public int type;

    // конструктор
    Pay(String name, String date, String price, int type) {
        this.name = name;
        this.date = date;
        this.price = price;
        this.type = type;
    }
}
