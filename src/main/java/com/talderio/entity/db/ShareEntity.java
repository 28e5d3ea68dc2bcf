/*
 * Share content: a title and its URL, a click URL, text, and a network or local image.
 */
package com.talderio.entity.db;

public class ShareEntity  extends BaseEntity{
    public String title;
    public String titleUrl;
    public String clickurl;
    public String content;//分享时文本的内容
    public String imgUrl;//网络图片连接
    public String imgLocal;
}
