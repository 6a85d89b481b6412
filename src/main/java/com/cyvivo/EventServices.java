/*
 * A plain holder for one service row, with code, name, price and valid as strings plus a Boolean
 * check flag.
 */
package com.cyvivo;

class EventServices {
    public Boolean check;
    public String code, name, price, valid;

    public EventServices() {
    }

    public EventServices(String code, String name, String price, String valid, Boolean check) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.valid = valid;
        this.check = check;
    }
}
