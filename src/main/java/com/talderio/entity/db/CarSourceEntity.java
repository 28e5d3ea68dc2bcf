/*
 * Holds a total count and a list of listing details.
 */
package com.talderio.entity.db;

import java.util.List;

public class CarSourceEntity extends BaseEntity{
    public int total;
    public List<CarSourceDetialEntity> data;
}
