/*
 * Holds one program name in the selection list and whether it is checked.
 */
package com.cyvivo;

class Programms {
    public Boolean check;
    public String name;

    public Programms() {
        super();
    }

    public Programms(String name, Boolean check) {
        super();
        this.name = name;
        this.check = check;
    }
}
