package com.briberix.apps.s3.notification;

/**
 * Map key for ThumbnailCache. The badgeColor argument receives the timing indicator color from the
 * cache.
 */
class ThumbnailKey {
    
    private int     size;
    private int     fillColor;
    private int     outlineColor;
    private int     badgeColor;
    private String  label;
    
    
    //===============================================================
    // CONSTRUCTOR & INITIALIZERS
    //===============================================================
    
    public ThumbnailKey(int size,
                        int fillColor,
                        int outlineColor,
                        int badgeColor,
                        String label) {
        this.size       = size;
        this.fillColor  = fillColor;
        this.outlineColor   = outlineColor;
        this.badgeColor = badgeColor;
        this.label      = label;
    }
    
    //===============================================================
    // PUBLIC
    //===============================================================
    
    @Override
    public
    boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof ThumbnailKey)) {
            return false;
        }

        ThumbnailKey key = (ThumbnailKey)obj;
        // A null label matches only a null label. The fields compared here must stay the same as
        // those hashed below.
        if (this.size           != key.size ||
                this.fillColor      != key.fillColor ||
                this.outlineColor   != key.outlineColor ||
                this.badgeColor     != key.badgeColor ||
                (this.label == null ? key.label != null : !this.label.equals(key.label))) {
            return false;
        }

        return true;
    }

    
    @Override
    public
    int hashCode() {
        // 17/31 polynomial hash; overflow wraps harmlessly. A null label contributes 0.
        int       hashCode = 17;
        final int MULTIPLIER = 31;
        
        hashCode = hashCode * MULTIPLIER + this.size;
        hashCode = hashCode * MULTIPLIER + this.fillColor;
        hashCode = hashCode * MULTIPLIER + this.outlineColor;
        hashCode = hashCode * MULTIPLIER + this.badgeColor;
        hashCode = hashCode * MULTIPLIER +
                (this.label == null ? 0 : this.label.hashCode());
        
        return hashCode;
    }

}
