package com.cyvivo;

import android.widget.ImageView;

/**
 * Holds one image with a title (about1) and a description (about2); the no-arg constructor leaves
 * all three null.
 */
class MyAbout 
{
	public ImageView about0;
	public String 
	about1,
	about2;

	public MyAbout (){
		super();
	}

	public MyAbout(ImageView image, String title, String description) {
		super();
		this.about0 = image;
		this.about1 = title;
		this.about2 = description;
	}
}
