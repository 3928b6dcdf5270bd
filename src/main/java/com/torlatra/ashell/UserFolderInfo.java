package com.torlatra.ashell;

import java.util.ArrayList;

/**
 * Represents a folder containing shortcuts or apps.
 */
/**
 * Обозначает папку с ярлыками на приложение или самим приложением.
 */
class UserFolderInfo extends FolderInfo {

    /**
     * The apps and shortcuts
     */
    /**
     * Приложение и ярлыки
     */
    ArrayList<ApplicationInfo> contents = new ArrayList<ApplicationInfo>();

    UserFolderInfo() {
        // item type of a user folder
        itemType = 2;
    }

    /**
     * Appends in call order with no duplicate or null check.
     */
    public void add(ApplicationInfo item) {
        contents.add(item);
    }
}
