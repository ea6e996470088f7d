/*
 * Holds one entry of a list as ten String fields, each read and written through its own getter and
 * setter with no checks or conversion. The object is built empty and filled field by field after
 * construction, and its fields can be read back in any order.
 */
package com.obsarel.connect2guru.model;

/*
 * This class stores Entities of Guru List
*/

public class FavListItem
{

    /**
     * Every field starts as null until its setter runs. Ids and distance are kept as text, so a
     * caller that needs numbers must parse them and handle null or non-numeric values itself.
     */
    private String guru_id, guru_name, guru_locality, guru_contact, guru_recommand, guru_review, guru_dist,img_url,cat_id,loc_id;

    public String getImg_url()
    {
        return img_url;
    }
    public void setImg_url(String img_url)
    {
        this.img_url = img_url;
    }
    public String getGuru_id()
    {
        return guru_id;
    }
    public void setGuru_id(String guru_id)
    {
        this.guru_id = guru_id;
    }
    public String getGuru_name()
    {
        return guru_name;
    }
    public void setGuru_name(String guru_name)
    {
        this.guru_name = guru_name;
    }
    public String getGuru_locality()
    {
        return guru_locality;
    }
    public void setGuru_locality(String guru_locality)
    {
        this.guru_locality = guru_locality;
    }
    public String getGuru_contact()
    {
        return guru_contact;
    }
    public void setGuru_contact(String guru_contact){this.guru_contact = guru_contact;}
    public String getGuru_recommand()
    {
        return guru_recommand;
    }
    public void setGuru_recommand(String guru_recommand)
    {
        this.guru_recommand = guru_recommand;
    }
    public String getGuru_review()
    {
        return guru_review;
    }
    public void setGuru_review(String guru_review){this.guru_review = guru_review;}
    public String getGuru_dist()
    {
        return guru_dist;
    }
    public void setGuru_dist(String guru_dist)
    {
        this.guru_dist = guru_dist;
    }
    public String getCat_id(){return cat_id;}
    public void setCat_id(String cat_id){this.cat_id = cat_id;}
    public String getLoc_id(){return loc_id;}
    public void setLoc_id(String loc_id){this.loc_id = loc_id;}
}
