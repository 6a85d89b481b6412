package com.cyvivo;

import android.widget.ImageView;

/**
 * Holds one image with a title and a description; the no-arg constructor leaves
 * all three null.
 */
class MyAbout 
{
	public ImageView image;
	public String 
	title,
	description;

	public MyAbout (){
		super();
	}

	public MyAbout(ImageView image, String title, String description) {
		super();
		this.image = image;
		this.title = title;
		this.description = description;
	}
}
