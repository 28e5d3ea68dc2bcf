/*
 * Orders areas, car brands, car styles or plain strings for sorted lists. Areas and plain strings
 * are compared by their pinyin from PingYinUtil, brands by their first letter, and styles by their
 * raw name.
 */
package com.talderio.utils;

import com.talderio.entity.db.AreaEntity;
import com.talderio.entity.db.CarBrandEntity;
import com.talderio.entity.db.CarStyleEntity;

import java.util.Comparator;

public class PinyinComparator implements Comparator
{
    
    @Override
    public int compare(Object o1, Object o2)
    {
        String str1 = "";
        String str2 = "";
        
        // The typed branches apply only when both objects have the same entity type. Any other
        // pair, including mixed types, reaches the else branch and is cast to String.
        if (o1 instanceof AreaEntity && o2 instanceof AreaEntity)
        {
            AreaEntity e1 = (AreaEntity)o1;
            AreaEntity e2 = (AreaEntity)o2;
            str1 = PingYinUtil.getPingYin(e1.getName());
            str2 = PingYinUtil.getPingYin(e2.getName());
        }
        else if (o1 instanceof CarBrandEntity && o2 instanceof CarBrandEntity)
        {
            CarBrandEntity e1 = (CarBrandEntity)o1;
            CarBrandEntity e2 = (CarBrandEntity)o2;
            str1 = e1.getFirstLetter();
            str2 = e2.getFirstLetter();
        }
        else if (o1 instanceof CarStyleEntity && o2 instanceof CarStyleEntity)
        {
            CarStyleEntity e1 = (CarStyleEntity)o1;
            CarStyleEntity e2 = (CarStyleEntity)o2;
            str1 = e1.getName();
            str2 = e2.getName();
        }
        else
        {
            str1 = PingYinUtil.getPingYin((String)o1);
            str2 = PingYinUtil.getPingYin((String)o2);
        }
        
        // The result is plain String.compareTo order, so it is case-sensitive and goes by UTF-16
        // code unit.
        return str1.compareTo(str2);
    }
    
}
