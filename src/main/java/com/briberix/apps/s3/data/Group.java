/*
 * Represents one group row with a fixed id and an editable name, sort order, color and category
 * id. Ordering compares sort orders and is defined only between groups of the same category.
 * Equality and hash code depend only on the id.
 */
package com.briberix.apps.s3.data;

public final class Group implements Comparable {

    private final long id;
    private String name;
    private int sortOrder;
    private int color;
    private long categoryId;


    /**
     * The constructor does not check the sort order, unlike setSortOrder.
     */
    Group(long id, String name, int sortOrder, int color, long categoryId) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.color = color;
        this.categoryId = categoryId;
    }


    /**
     * Throws for groups of different categories, so only single-category lists can be sorted.
     * Otherwise it subtracts the orders, so 2 against 5 gives -3.
     */
    public int compareSortOrder(Group other) {
        if (this.categoryId != other.getCategoryId())
            throw new IllegalArgumentException("GROUPS CANNOT BE COMPARED BETWEEN OTHER CATEGORIES!");

        return this.sortOrder - other.getSortOrder();
    }


    public long getId() {
        return id;
    }


    /**
     * Negative values are rejected. Integer.MAX_VALUE is accepted, and updateGroup treats it as a
     * request to renumber all categories.
     */
    public void setSortOrder(int sortOrder) {
        if (sortOrder < 0)
            throw new IllegalArgumentException(
                "Group: GROUP SORT ORDER(" + sortOrder + ") CANNOT BE NEGATIVE!"
            );

        this.sortOrder = sortOrder;
    }


    /**
     * Changing the category does not reassign a sort order; the group keeps its old position
     * number.
     */
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getName() {
        return name;
    }


    public void setColor(int color) {
        this.color = color;
    }


    public int getSortOrder() {
        return sortOrder;
    }


    public int getColor() {
        return color;
    }


    public long getCategoryId() {
        return categoryId;
    }


    @Override
    public int compareTo(Object another) {
        return compareSortOrder((Group)another);
    }


    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof Group))
            return false;
        if (this == o)
            return true;
        return this.id == ((Group)o).getId();
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
