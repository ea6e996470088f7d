package com.obsarel.connect2guru.model;

/*
 * One photo of a guru's location, shown in the row and in the pager
*/

public class MultiImageItem
{
    private String imgUrl;

    public String getImgUrl(){return imgUrl;}
    public void setImgUrl(String imgUrl){this.imgUrl = imgUrl;}
}
