/*
 * One popup menu entry made of a drawable id and a name. Only the name has a setter.
 */
package com.eltevio.dgc.entity;

/**
 * 弹出菜单的一项
 */
public class ItemEntity {
    int drawableId;
    String itemName;

    public int getDrawableId() {
        return drawableId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
