/*
 * Single-method callback that receives a boolean flag and an int item id.
 */
package com.module.edit.view;

public interface ItemSelectListener {
    void onSelect(boolean otherSelected, int itemId);
}
