package com.torlatra.ashell;

/**
 * Adds only the opened flag to what ItemInfo carries.
 */
class FolderInfo extends ItemInfo {
    
    /**
     * Whether this folder is opened.
     */
    /**
     * Указывает на то, что эта папка открыта.
     */
    boolean opened;
}
