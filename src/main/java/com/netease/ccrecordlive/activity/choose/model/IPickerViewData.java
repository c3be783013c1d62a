/*
 * Supplies the text that a picker view shows for each item.
 */
package com.netease.ccrecordlive.activity.choose.model;

public interface IPickerViewData {

    /**
     * @return 展示到pickerview界面上的文字
     */
    String getPickerViewText();
}
