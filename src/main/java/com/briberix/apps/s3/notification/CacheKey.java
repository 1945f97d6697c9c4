/*
 * Value key for BitmapCache: two keys are equal when their sizes match and their texts are equal
 * or both null, and hashCode uses the same two fields.
 */
package com.briberix.apps.s3.notification;

class CacheKey {

	private int size;
	private String text;
	
	public CacheKey(int size, String text) {
		this.size = size;
		this.text = text;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result;
		if (this == o)
			result = true;
		else if (!(o instanceof CacheKey))
			result = false;
		else {
			CacheKey another = (CacheKey) o;
			result = (size == another.size && 
					(text == null? another.text == null : text.equals(another.text)));
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		int result = 17;
		
		result = 31 * result + size;
		// Size 40 with null text hashes to 31 * (31 * 17 + 40) = 17577.
		result = 31 * result + (text == null ? 0 : text.hashCode());
		return result;
	}
}
