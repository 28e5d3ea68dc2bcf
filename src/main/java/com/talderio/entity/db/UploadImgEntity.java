/*
 * Holds an imageid and an image string, plus the inherited error fields.
 */
package com.talderio.entity.db;

public class UploadImgEntity extends BaseEntity{
    public String imageid;
    public String image;

}
