/*
 * Plain holder for one invite's name, data, phone, pay flag and status, filled by the
 * five-argument constructor or left empty.
 */
package com.cyvivo;

class Invites {

    public String name;
    public String data;
    public String phone;
    public Boolean pay;
    public int status;

    public Invites() {
    }

    public Invites(String name, String data, String phone, Boolean pay, int status) {
        this.name = name;
        this.data = data;
        this.phone = phone;
        this.pay = pay;
        this.status = status;
    }
}
