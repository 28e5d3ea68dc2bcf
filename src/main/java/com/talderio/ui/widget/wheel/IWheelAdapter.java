package com.talderio.ui.widget.wheel;

/**
 * Supplies the items a wheel shows, by index, and the maximum item length used to size the wheel.
 */
public interface IWheelAdapter
{
    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * 
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width. If returns -1 then the width wraps content.
     * 
     * @return the maximum item length or -1
     */
    int getMaximumLength();
}
