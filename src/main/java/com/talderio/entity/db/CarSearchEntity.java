/*
 * Public string fields for one car search record: ids, the car and its name, inner and outer
 * colours, deposit, origin, location, timestamps, user type and username.
 */
package com.talderio.entity.db;

public class CarSearchEntity extends BaseEntity{
    public String id;
    public String isdel;
    public String uid;
    public String car;
    public String car_name;
    public String color_in;
    public String color_out;
    public String deposit;
    public String spot_future;
    public String carfrom;
    public String province;
    public String city;
    public String dateline;
    public String uptime;
    public String usertype;
    public String username;
}
