/*
 * id and title are fixed at construction while blocked stays mutable; MainActivity gives its four
 * settings rows id 0 and each category the server's Categorialiveid, which channels are filtered
 * by.
 */
package com.valnovia.valnovia.model;

/**
 * A menu row or category; the blocking screen flips isBlocked on the same object the menu shows.
 */
public class CategoryItem {
    private final int id;
    private final String title;
    private boolean blocked;

    public CategoryItem(int id, String title, boolean blocked) {
        this.id = id;
        this.title = title;
        this.blocked = blocked;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
