/*
 * Data for one car listing, with its images held in a nested serializable class. Listings sort by
 * dateline, newest first.
 */
package com.talderio.entity.db;

import java.io.Serializable;
import java.util.List;

public class CarSourceDetialEntity extends BaseEntity implements Comparable<CarSourceDetialEntity> {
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
    public String photo;
    public String build_time;
    public String cardiscrib;
    public String price;
    public String color_in_z;
    public String color_out_z;
    public String username;
    public String phone;
    public String headimage;
    public String carname_custom;
    public int car_custom;
    public int is_shoucang;

    public List<CarImage> image;

    @Override
    public int compareTo(CarSourceDetialEntity compareInfo) {
        // Subtracts this dateline from the other's, so larger values come first. For example, with
        // 200 for the other and 100 here, the result is 100 and this entry sorts after. Both
        // datelines must parse as int.
        return Integer.parseInt(compareInfo.dateline) - Integer.parseInt(dateline);
    }

    public static class CarImage implements Serializable {
        public String imgid;
        public String link;
    }
}
