package com.cyvivo;

import android.widget.ImageView;

/**
 * Plain holder filled through the constructor; AbonListAdapter shows only abName, abStatName and
 * abDesc, and picks its icon by whether numACT is nonzero.
 */
class ABList {
    public String abId;
    public String abName;
    public String abFrom;
    public String abTo;
    public String abStatName;
    public String abDesc;
    public ImageView abIcon;
    public int abColor;
    public int numACT;

    public ABList(){

    }

    public ABList(String abId, String abName, String abFrom, String abTo, String abStatName, String abDesc, ImageView abIcon, int abColor, int numACT){
        this.abId = abId;
        this.abName = abName;
        this.abFrom = abFrom;
        this.abTo = abTo;
        this.abStatName = abStatName;
        this.abDesc = abDesc;
        this.abIcon = abIcon;
        this.abColor = abColor;
        this.numACT = numACT;
    }
}
