package com.obsarel.connect2guru.model;

/*
 * One of a guru's contact numbers
*/

public class ContactListItem
{
    private String number;

    public String getNumber(){return number;}
    public void setNumber(String number){this.number = number;}
}
