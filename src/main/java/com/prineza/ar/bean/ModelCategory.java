/*
 * A model category's id and name; the class only reads them, and nothing in it sets them.
 */
package com.prineza.ar.bean;

public class ModelCategory {
    private String categoryId;
    private String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
