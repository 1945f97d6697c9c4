/*
 * Cache key for WidgetThumbnailCache, with the same fields and equality rules as ThumbnailKey but
 * as its own type. The instanceof check means a ThumbnailKey never equals a WidgetThumbnailKey,
 * even when every value matches. Fields are written only by the constructor, so the hash cannot
 * change while the key is stored.
 */
package com.briberix.apps.s3.notification;

/**
 * Package-private, so only the caches in this package can build keys.
 */
class WidgetThumbnailKey {
    
    private int     size;
    private int     fillColor;
    private int     outlineColor;
    private int     timingIndicatorColor;
    private String  initial;
    
    
    //===============================================================
    // CONSTRUCTOR & INITIALIZERS
    //===============================================================
    
    public WidgetThumbnailKey(int size,
                              int fillColor,
                              int outlineColor,
                              int timingIndicatorColor,
                              String initial) {
        this.size       = size;
        this.fillColor  = fillColor;
        this.outlineColor   = outlineColor;
        this.timingIndicatorColor = timingIndicatorColor;
        this.initial      = initial;
    }
    
    //===============================================================
    // PUBLIC
    //===============================================================
    
    @Override
    public
    boolean equals(Object obj) {
        // Identity shortcut before any field is compared.
        if (this == obj) {
            return true;
        }
        
        // Also rejects null, since instanceof is false for it.
        if (!(obj instanceof WidgetThumbnailKey)) {
            return false;
        }

        WidgetThumbnailKey key = (WidgetThumbnailKey)obj;
        // A null initial equals only another null initial; otherwise initials compare by content.
        if (this.size           != key.size ||
                this.fillColor      != key.fillColor ||
                this.outlineColor   != key.outlineColor ||
                this.timingIndicatorColor     != key.timingIndicatorColor ||
                (this.initial == null ? key.initial != null : !this.initial.equals(key.initial))) {
            return false;
        }

        return true;
    }

    
    @Override
    public
    int hashCode() {
        // The usual 17/31 polynomial hash; int overflow just wraps, which does not matter for
        // hashing. A null initial adds 0.
        int       hashCode = 17;
        final int MULTIPLIER = 31;
        
        // Worked example: size 48, all colors 0 and a null initial give 575, then 17825, 552575,
        // 17129825, and finally 531024575.
        hashCode = hashCode * MULTIPLIER + this.size;
        hashCode = hashCode * MULTIPLIER + this.fillColor;
        hashCode = hashCode * MULTIPLIER + this.outlineColor;
        hashCode = hashCode * MULTIPLIER + this.timingIndicatorColor;
        hashCode = hashCode * MULTIPLIER +
                (this.initial == null ? 0 : this.initial.hashCode());
        
        return hashCode;
    }

}
