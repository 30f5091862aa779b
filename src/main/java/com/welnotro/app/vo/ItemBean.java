/*
 * Carries one item as three strings (name, code and type) with no parsing or checks. Its itemType
 * is text, unlike the int item types of the list rows.
 */
package com.welnotro.app.vo;

public class ItemBean {
    private String itemName;
    private String itemCode;
    private String itemType;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
}
