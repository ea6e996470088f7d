/*
 * A plain holder for one class row. It has nine text fields and an int category, each with a
 * getter and setter. Nothing is checked or converted: text fields stay null until set.
 */
package com.obsarel.connect2guru.model;

/*
 * One class of a category list, as GuruList returns it
*/

public class RecentClassListItem
{
    private String guruId, locationId, name, locality, phone, recommand, distance, review, state;
    /**
     * Defaults to 0 until setCategory is called.
     */
    private int category;

    public String getGuruId(){return guruId;}
    public void setGuruId(String guruId){this.guruId = guruId;}
    public String getLocationId(){return locationId;}
    public void setLocationId(String locationId){this.locationId = locationId;}
    public String getName(){return name;}
    public void setName(String name){this.name = name;}
    public String getLocality(){return locality;}
    public void setLocality(String locality){this.locality = locality;}
    public String getPhone(){return phone;}
    public void setPhone(String phone){this.phone = phone;}
    public String getRecommand(){return recommand;}
    public void setRecommand(String recommand){this.recommand = recommand;}
    public String getDistance(){return distance;}
    public void setDistance(String distance){this.distance = distance;}
    public String getReview(){return review;}
    public void setReview(String review){this.review = review;}
    public String getState(){return state;}
    public void setState(String state){this.state = state;}
    public int getCategory(){return category;}
    public void setCategory(int category){this.category = category;}
}
