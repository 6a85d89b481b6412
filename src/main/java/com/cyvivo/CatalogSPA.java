/*
 * Plain value object for one catalog item. All nine fields are public strings assigned once by the
 * constructor.
 */
package com.cyvivo;

/**
 * Содержит описание одной позиции в каталоге
 */
class CatalogSPA {
    public String wareId;
    public String wareKind;
    public String warePrice;
    public String wareDesc;
    public String warePicture;
    public String wareName;

    public String warePriceCurrency;
    public String wareDuration;
    public String wareDurationDesc;

    /**
     * The parameter order differs from the field order: currency, duration and duration text come
     * right after price, then name, picture and description. Since every argument is a String,
     * swapped arguments still compile.
     */
    public CatalogSPA(String wareId
                    , String wareKind
                    , String warePrice
                    , String warePriceCurrency
                    , String wareDuration
                    , String wareDurationDesc
                    , String wareName
                    , String warePicture
                    , String wareDesc)
    {
        this.wareId = wareId;
        this.wareKind = wareKind;
        this.warePrice = warePrice;
        this.warePriceCurrency = warePriceCurrency;
        this.wareDuration = wareDuration;
        this.wareDurationDesc = wareDurationDesc;
        this.wareName = wareName;
        this.warePicture = warePicture;
        this.wareDesc = wareDesc;
    }
}
