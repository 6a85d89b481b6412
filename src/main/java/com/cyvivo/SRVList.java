/*
 * Plain holder for one service record, its seven values kept as strings in public fields set once
 * by the constructor; nothing is parsed or checked.
 */
package com.cyvivo;

class SRVList {

    public String srvId;
    public String srvName;
    public String srvRqty;
    public String srvMasterId;
    public String srvMaster;
    public String srvTo;
    public String srvTitle;

    public SRVList(String srvId, String srvName, String srvRqty, String srvMasterId,
                  String srvMaster, String srvTo, String srvTitle)
    {
        this.srvId = srvId;
        this.srvName = srvName;
        this.srvRqty = srvRqty;
        this.srvMasterId = srvMasterId;
        this.srvMaster = srvMaster;
        this.srvTo = srvTo;
        this.srvTitle = srvTitle;
    }
}
