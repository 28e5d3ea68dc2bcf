/*
 * Pairs a phone and rname with a list of buddy records in userdata.
 */
package com.talderio.entity.db;

import java.util.List;

public class PhoneContactSearchNetEntity extends BaseEntity{
    public String phone;
    public String rname;
    public List<BuddyEntity> userdata;
}
