/*
 * Plain data holder for one buddy record: ids, status, timestamps, location, user type and contact
 * fields, all public strings.
 */
package com.talderio.entity.db;

public class BuddyEntity  extends BaseEntity{
    public String id;
    public String uid;
    public String buddyid;
    public String buddyname;
    public String status;
    public String dateline;
    public String uptime;
    public String province;
    public String city;
    public String usertype;

    public String headimage;
    public String phone;
    public String name;
    public String face;
}
