/*
 * Plain holder for one ware's data, all kept as strings in public fields that the full constructor
 * fills in order; nothing is parsed or checked.
 */
package com.cyvivo;

class RelatedSPA {

    public String wareId;
    public String wareKind;
    public String warePrice;
    public String warePriceCurrency;
    public String wareDuration;
    public String wareDurationDesc;
    public String wareName;
    public String warePicture;

    /**
     * Leaves every field null for callers that set them one by one.
     */
    public RelatedSPA() {}
    public RelatedSPA(String wareId, String wareKind, String warePrice, String warePriceCurrency
            ,String wareDuration, String wareDurationDesc, String wareName, String warePicture) {

        this.wareId = wareId;
        this.wareKind = wareKind;
        this.warePrice = warePrice;
        this.warePriceCurrency = warePriceCurrency;
        this.wareDuration = wareDuration;
        this.wareDurationDesc = wareDurationDesc;
        this.wareName = wareName;
        this.warePicture = warePicture;
    }
}
