/*
 * Holds one row of the selection list, copied from the parallel selection lists; evt_check records
 * whether the row is ticked for deletion.
 */
package com.cyvivo;

public class SelectItem {
    String club_id;
    String club_name;
    String evt_name;
    String i_name;
    String i_id;
    Boolean evt_check;

    SelectItem( String club_id, String club_name, String evt_name, String i_name, String i_id, Boolean evt_check){

        this.club_id = club_id;
        this.club_name = club_name;
        this.evt_name = evt_name;
        this.i_name = i_name;
        this.i_id = i_id;
        this.evt_check = evt_check;
    }
}
