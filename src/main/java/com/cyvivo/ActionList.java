package com.cyvivo;

import android.widget.ImageView;

/**
 * Plain holder for one list row: an image and three strings, read by ActionsAdapter as title, text
 * and end date.
 */
class ActionList
{
    public ImageView actstr0;
    public String actstr1;
    public String actstr2;
    public String actstr3;

    public ActionList()
    {
        super();
    }

    public ActionList(ImageView actstr0, String actstr1, String actstr2, String actstr3)
    {
        super();
        this.actstr0 = actstr0;
        this.actstr1 = actstr1;
        this.actstr2 = actstr2;
        this.actstr3 = actstr3;
    }

}
