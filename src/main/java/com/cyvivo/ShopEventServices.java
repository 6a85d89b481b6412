/*
 * Holds one shop service entry as text fields plus a check flag. The no-argument constructor
 * leaves every field null, and the other constructor sets all seven.
 */
package com.cyvivo;

class ShopEventServices {
    public String id;
    public String name;
    public String pack;
    public String desc;
    public String valid;
    public String price;

    public Boolean check;

    public ShopEventServices()
    {

    }

    public ShopEventServices(String id, String name, String pack, String desc, String valid, String price, Boolean check) {
        this.id = id;
        this.name = name;
        this.pack = pack;
        this.desc = desc;
        this.valid = valid;
        this.price = price;
        this.check = check;
    }
}
