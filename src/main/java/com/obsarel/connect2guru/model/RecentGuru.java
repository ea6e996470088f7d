/*
 * A plain holder for one recently viewed guru. It has three int ids, seven text fields and a Date,
 * each with an unchecked getter and setter. RecentlyViewedFragment reads the ids, title, locality
 * and recommand value from it to build the DetailGuru intent.
 */
package com.obsarel.connect2guru.model;

import java.util.Date;

/*
 * This class stores a recently viewed guru as kept in the recent table
*/

public class RecentGuru
{
    /**
     * These default to 0 until set; RecentlyViewedFragment turns them into String extras.
     */
    private int guru_id, loc_id, cat_id;
    private String title, locality, contact, spec, dist, review, recommand;
    /**
     * The getter returns this same Date object, so changing the returned value changes this guru's
     * timestamp.
     */
    private Date timestamp;

    public int getGuru_id(){return guru_id;}
    public void setGuru_id(int guru_id){this.guru_id = guru_id;}
    public int getLoc_id(){return loc_id;}
    public void setLoc_id(int loc_id){this.loc_id = loc_id;}
    public int getCat_id(){return cat_id;}
    public void setCat_id(int cat_id){this.cat_id = cat_id;}
    public String getTitle(){return title;}
    public void setTitle(String title){this.title = title;}
    public String getLocality(){return locality;}
    public void setLocality(String locality){this.locality = locality;}
    public String getContact(){return contact;}
    public void setContact(String contact){this.contact = contact;}
    public String getSpec(){return spec;}
    public void setSpec(String spec){this.spec = spec;}
    public String getDist(){return dist;}
    public void setDist(String dist){this.dist = dist;}
    public String getReview(){return review;}
    public void setReview(String review){this.review = review;}
    public String getRecommand(){return recommand;}
    public void setRecommand(String recommand){this.recommand = recommand;}
    public Date getTimestamp(){return timestamp;}
    public void setTimestamp(Date timestamp){this.timestamp = timestamp;}
}
