/*
 * Holds the five drawing inputs of a thumbnail so that equal requests share one ThumbnailCache
 * entry. Fields are set only in the constructor, so a key's hash stays fixed while it sits in the
 * map. Note that size is the dp value and no density is part of the key.
 */
package com.briberix.apps.s3.notification;

/**
 * Map key for ThumbnailCache.
 */
class ThumbnailKey {
    
    private int     size;
    private int     fillColor;
    private int     outlineColor;
    private int     timingIndicatorColor;
    private String  initial;
    
    
    //===============================================================
    // CONSTRUCTOR & INITIALIZERS
    //===============================================================
    
    public ThumbnailKey(int size,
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
        // Identity shortcut; it also covers a key compared with itself inside the map.
        if (this == obj) {
            return true;
        }
        
        // instanceof is false for null, so equals(null) returns false without a null check.
        if (!(obj instanceof ThumbnailKey)) {
            return false;
        }

        ThumbnailKey key = (ThumbnailKey)obj;
        // A null initial matches only a null initial. The fields compared here must stay the same as
        // those hashed below.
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
        // 17/31 polynomial hash; overflow wraps harmlessly. A null initial contributes 0.
        int       hashCode = 17;
        final int MULTIPLIER = 31;
        
        // Worked example: size 40, all colors 0 and initial "A" give 17*31+40=567, then 17577,
        // 544887, 16891497, and finally 16891497*31+65=523636472.
        hashCode = hashCode * MULTIPLIER + this.size;
        hashCode = hashCode * MULTIPLIER + this.fillColor;
        hashCode = hashCode * MULTIPLIER + this.outlineColor;
        hashCode = hashCode * MULTIPLIER + this.timingIndicatorColor;
        hashCode = hashCode * MULTIPLIER +
                (this.initial == null ? 0 : this.initial.hashCode());
        
        return hashCode;
    }

}
