package com.cyvivo;

import android.widget.ImageView;

/**
 * Plain holder filled through the constructor; AbonListAdapter shows only abstr1, abstr4 and
 * abstr5, and picks its icon by whether numACT is nonzero.
 */
class ABList {
    public String abstr0;
    public String abstr1;
    public String abstr2;
    public String abstr3;
    public String abstr4;
    public String abstr5;
    public ImageView abstr6;
    public int abcolorI;
    public int numACT;

    public ABList(){

    }

    public ABList(String abstr0, String abstr1, String abstr2, String abstr3, String abstr4, String abstr5, ImageView abstr6, int abcolorI, int numACT){
        this.abstr0 = abstr0;
        this.abstr1 = abstr1;
        this.abstr2 = abstr2;
        this.abstr3 = abstr3;
        this.abstr4 = abstr4;
        this.abstr5 = abstr5;
        this.abstr6 = abstr6;
        this.abcolorI = abcolorI;
        this.numACT = numACT;
    }
}
