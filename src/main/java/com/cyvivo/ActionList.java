/*
 * Plain holder for one promotion row (image view, title, description and end-date text), filled
 * field by field or through the four-argument constructor.
 */
package com.cyvivo;

import android.widget.ImageView;

class ActionList
{
    public ImageView actImage;
    public String actTitle;
    public String actDesc;
    public String actDateTo;

    public ActionList()
    {
        super();
    }

    public ActionList(ImageView actImage, String actTitle, String actDesc, String actDateTo)
    {
        super();
        this.actImage = actImage;
        this.actTitle = actTitle;
        this.actDesc = actDesc;
        this.actDateTo = actDateTo;
    }

}
