package com.cyvivo;

/**
 * One row of the sliding menu: icon, title and subtitle.
 */
public class ItemSlideMenu {
    private int imgId;
    private String title;
    private String title2;

    /**
     * All three values are fixed at construction; there are no setters.
     */
    public ItemSlideMenu(int imgId, String title, String title2) {
        this.imgId = imgId;
        this.title = title;
        this.title2 = title2;
    }

    public int getImgId() {
        return imgId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle2() {
        return title2;
    }
}
