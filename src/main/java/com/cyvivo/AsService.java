/*
 * Holds one service row: name, time and price as strings, plus a checked flag.
 */
package com.cyvivo;

class AsService {
    public String asName;
    public String asTime;
    public String asPrice;
    public Boolean asCheck;

    public AsService(String asName, String asTime, String asPrice, Boolean b)
    {
        this.asName=asName;
        this.asTime=asTime;
        this.asPrice=asPrice;
        this.asCheck=b;
    }
}
