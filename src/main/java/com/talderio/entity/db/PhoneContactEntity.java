/*
 * A contact, with id, name and phone number held as strings.
 */
package com.talderio.entity.db;

public class PhoneContactEntity extends BaseEntity{
    public String id;
    public String name;
    public String phone;
}
