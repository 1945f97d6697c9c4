/*
 * Represents one category row with a fixed id and type and an editable name. Instances order by
 * their type's numeric value, and equality and hash code depend only on the id.
 */
package com.briberix.apps.s3.data;

public final class Category implements Comparable {

    private final long id;
    private String name;
    private final CategoryType type;

    Category(long id, String name, CategoryType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }


    /**
     * Subtracts the two type values, so STUDY (1) against ETC (2) gives -1. Both types must be
     * non-null.
     */
    public int compareType(Category other) {
        return this.type.getValue() - other.getType().getValue();
    }


    public long getId() {
        return id;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }


    public CategoryType getType() {
        return type;
    }


    @Override
    public int compareTo(Object another) {
        return compareType((Category)another);
    }


    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof Category))
            return false;
        if (this == o)
            return true;
        return this.id == ((Category)o).getId();
    }


    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
