package com.talderio.utils;

import com.talderio.entity.db.CarBrandEntity;

import java.util.Comparator;

/**
 * Orders car brands by their first letter. A pair that is not two brands compares two empty
 * strings and counts as equal.
 */
public class PinyinComparator2 implements Comparator
{
    
    @Override
    public int compare(Object o1, Object o2)
    {
        String str1 = "";
        String str2 = "";
        
        if (o1 instanceof CarBrandEntity && o2 instanceof CarBrandEntity)
        {
            CarBrandEntity e1 = (CarBrandEntity)o1;
            CarBrandEntity e2 = (CarBrandEntity)o2;
            str1 = e1.getFirstLetter();
            str2 = e2.getFirstLetter();
            
        }
        
        // Every comparison result is written to the log, so a sort logs once per comparison.
        LogUtil.e("------->", "" + str1.compareTo(str2));
        return str1.compareTo(str2);
    }
    
}
