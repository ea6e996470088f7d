/*
 * Holds one filter option's id, name and class. It also holds a selected flag that starts false
 * and changes only through setSelected, so the tick lives in this object rather than in any row
 * view.
 */
package com.obsarel.connect2guru.model;

/*
 * One filter option, or a section header when id is negative
*/

public class FilterSubItem
{
    private int id;
    private String name, filter_class;
    private boolean selected;

    public FilterSubItem(int id, String name, String filter_class)
    {
        this.id = id;
        this.name = name;
        this.filter_class = filter_class;
    }
    public int getId(){return id;}
    public String getName(){return name;}
    public String getFilter_class(){return filter_class;}
    public boolean isSelected(){return selected;}
    public void setSelected(boolean selected){this.selected = selected;}
}
