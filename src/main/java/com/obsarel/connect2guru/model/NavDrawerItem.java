package com.obsarel.connect2guru.model;

/*
 * One row of the navigation drawer
*/

public class NavDrawerItem
{
    private String title;

    public NavDrawerItem(String title){this.title = title;}
    public String getTitle(){return title;}
}
