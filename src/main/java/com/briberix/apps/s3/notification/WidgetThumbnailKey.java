package com.briberix.apps.s3.notification;

/**
 * Map key for WidgetThumbnailCache. equals and hashCode cover the same five fields, so a field
 * added to one must be added to the other.
 */
class WidgetThumbnailKey {
    
    private int     size;
    private int     fillColor;
    private int     outlineColor;
    private int     badgeColor;
    private String  label;
    
    
    //===============================================================
    // CONSTRUCTOR & INITIALIZERS
    //===============================================================
    
    public WidgetThumbnailKey(int size,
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
        
        if (!(obj instanceof WidgetThumbnailKey)) {
            return false;
        }

        WidgetThumbnailKey key = (WidgetThumbnailKey)obj;
        // A null label equals only another null label; otherwise labels compare by content.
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
        // The usual 17/31 polynomial hash; int overflow just wraps, which does not matter for
        // hashing. A null label adds 0.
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
