/*
 * Wraps a vendor menu's categories; the list is stored and returned by reference, not copied.
 */
package com.global.foodpanda.android.data.models.vendors;

import java.util.List;

public class Menu {

    private List<MenuCategory> menuCategories;

    public Menu(List<MenuCategory> menuCategories) {
        this.menuCategories = menuCategories;
    }

    public List<MenuCategory> getMenuCategories() {
        return menuCategories;
    }
}
