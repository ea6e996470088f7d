/*
 * Shows filter options under header rows as a RecyclerView of checkboxes, and collects the ids of
 * ticked options into up to four groups. Binding stores a class-id-position string in each
 * checkbox tag. The change listener reads that tag back to update the item's selected flag and to
 * add or remove the id in one of filter1 to filter4. The group is picked by the type given at
 * construction and the class name in the tag. getFilter then joins each group into a
 * comma-separated string for the caller.
 */
package com.obsarel.connect2guru.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.model.FilterSubItem;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FilterSubAdapter extends RecyclerView.Adapter<FilterSubAdapter.MyViewHolder> {

    private LayoutInflater inflater;
    /**
     * Items are held as passed in, and the listener writes the selected flag back into them, so a
     * rebind of a recycled holder restores each box from that flag.
     */
    List<FilterSubItem> data = Collections.emptyList();
    private Context context;
    private Typeface tf;
    /**
     * The class-name constants below are matched against the first part of a checkbox tag, which
     * comes from getFilter_class(); a class with no match under the current type changes no group.
     */
    private static final String FILTER_BOARD = "BoardList";
    private static final String FILTER_GRADE = "GradeList";
    private static final String FILTER_SUBJECT = "SubjectList";
    private static final String FILTER_GURUKUL_TYPE = "GurukulTypeList";

    private static final String FILTER_EXAM = "ExamList";

    private static final String FILTER_SKILL = "SkillList";
    private static final String FILTER_AGEGROUP = "AgeGroupList";

    private static final String FILTER_SPORT = "SportsList";

    private static final String FILTER_START_DATE = "StartDateList";
    /**
     * Chooses the mapping from class name to group in the listener. Types 1, 2, 3, 4 and 6 each
     * have one; any other value only updates selected flags and leaves all four groups empty.
     */
    int type;

    public FilterSubAdapter(Context context, List<FilterSubItem> data, int type){
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        tf = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View newView = inflater.inflate(R.layout.filter_sub_row,parent,false);
        return new FilterSubAdapter.MyViewHolder(newView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        LinearLayout value;
        CheckBox value_checkbox;
        TextView value_text;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.title);
            value = (LinearLayout)itemView.findViewById(R.id.value);
            value_checkbox = (CheckBox)itemView.findViewById(R.id.value_checkbox);
            value_text = (TextView)itemView.findViewById(R.id.value_text);

            title.setTypeface(tf);
            value_text.setTypeface(tf);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final FilterSubItem item = data.get(position);

        // A negative id marks a header row: only its title is shown, and the checkbox is hidden
        // along with the value layout.
        if(item.getId()<0){
            holder.title.setVisibility(View.VISIBLE);
            holder.value.setVisibility(View.GONE);
            holder.title.setText(item.getName());
            // A header keeps the tag of the option the holder showed before, so its ticked box is
            // cleared here, before the listener below could untick that option.
            holder.value_checkbox.setOnCheckedChangeListener(null);
            holder.value_checkbox.setChecked(false);
        }
        else{
            holder.title.setVisibility(View.GONE);
            holder.value.setVisibility(View.VISIBLE);
            holder.value_text.setText(item.getName());
            // Options get a tag of class and id; the position is appended further down, giving for
            // example "GradeList-12-5" for id 12 at position 5.
            holder.value_checkbox.setTag(item.getFilter_class()+"-"+item.getId());
        }

        // The listener is replaced on every bind so it closes over this holder. The final
        // setChecked fires it when the restored state differs from the box's current one; that
        // call re-applies the item's own flag and id, and adding an id already in a set changes
        // nothing.
        holder.value_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Tag format: filterClass-id-position
                int itemPosition = Integer.parseInt(compoundButton.getTag().toString().split("-")[2]);
                // The flag goes to the item at the position read from the tag, so it matches the
                // row the tag was built for.
                data.get(itemPosition).setSelected(compoundButton.isChecked());
                // Index 0 picks the group and index 1 is the id stored in it, taken as the text
                // between the first and second hyphen.
                String[] tagArray = holder.value_checkbox.getTag().toString().split("-");
                // Each type maps its first class to filter1, its second to filter2 and so on, with
                // the Gurukul type class in filter4 for every type; e.g. under type 1, ticking
                // BoardList-4 adds "4" to filter1 and unticking removes it.
                if(type==1){
                    if (tagArray[0].equals(FILTER_BOARD)){
                        if (b) { filter1.add(tagArray[1]); }
                        else { filter1.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_GRADE)){
                        if (b) { filter2.add(tagArray[1]); }
                        else{ filter2.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_SUBJECT)){
                        if (b) { filter3.add(tagArray[1]); }
                        else{ filter3.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_GURUKUL_TYPE)){
                        if (b) { filter4.add(tagArray[1]); }
                        else{ filter4.remove(tagArray[1]); }
                    }
                }

                else if(type==2){
                    if (tagArray[0].equals(FILTER_SKILL)){
                        if (b) { filter1.add(tagArray[1]); }
                        else { filter1.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_AGEGROUP)){
                        if (b) { filter2.add(tagArray[1]); }
                        else{ filter2.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals("Not Set")){
                        // Types 2, 4 and 6 fill filter3 only from the literal class "Not Set".
                        if (b){ filter3.add(tagArray[1]); }
                        else{ filter3.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_GURUKUL_TYPE)){
                        if (b) { filter4.add(tagArray[1]); }
                        else{ filter4.remove(tagArray[1]); }
                    }
                }

                else if(type==3){
                    if (tagArray[0].equals(FILTER_EXAM)){
                        if (b) { filter1.add(tagArray[1]); }
                        else { filter1.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_GRADE)){
                        if (b) { filter2.add(tagArray[1]); }
                        else{ filter2.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_SUBJECT)){
                        if (b) { filter3.add(tagArray[1]); }
                        else{ filter3.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_GURUKUL_TYPE)){
                        if (b) { filter4.add(tagArray[1]); }
                        else{ filter4.remove(tagArray[1]); }
                    }
                }

                else if (type == 4){
                    if (tagArray[0].equals(FILTER_SPORT)){
                        if (b) { filter1.add(tagArray[1]); }
                        else { filter1.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_AGEGROUP)){
                        if (b) { filter2.add(tagArray[1]); }
                        else{ filter2.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals("Not Set")){
                        if (b){ filter3.add(tagArray[1]); }
                        else{ filter3.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_GURUKUL_TYPE)){
                        if (b) { filter4.add(tagArray[1]); }
                        else{ filter4.remove(tagArray[1]); }
                    }
                }

                else if(type == 6){
                    if (tagArray[0].equals(FILTER_START_DATE)){
                        if (b) { filter1.add(tagArray[1]); }
                        else { filter1.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_AGEGROUP)){
                        if (b) { filter2.add(tagArray[1]); }
                        else{ filter2.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals("Not Set")){
                        if (b){ filter3.add(tagArray[1]); }
                        else{ filter3.remove(tagArray[1]); }
                    }
                    else if (tagArray[0].equals(FILTER_GURUKUL_TYPE)){
                        if (b) { filter4.add(tagArray[1]); }
                        else{ filter4.remove(tagArray[1]); }
                    }
                }
            }
        });

        // Appends the adapter position to complete the class-id-position tag the listener parses;
        // it runs after the listener is attached and before the box is set.
        holder.value_checkbox.setTag(holder.value_checkbox.getTag()+"-"+position);

        boolean isSelect = data.get(position).isSelected();
        holder.value_checkbox.setChecked(isSelect);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * There is one insertion-ordered set per group, holding option ids as strings; being sets,
     * they store an option ticked twice only once.
     */
    Set<String> filter1 = new LinkedHashSet<>();
    Set<String> filter2 = new LinkedHashSet<>();
    Set<String> filter3 = new LinkedHashSet<>();
    Set<String> filter4 = new LinkedHashSet<>();

    /**
     * Joins each set in insertion order with commas and trims the trailing one: filter1 {"4","9"}
     * becomes "4,9" in slot 0, and an empty set gives an empty string. Slots 0 to 3 always hold
     * filter1 to filter4.
     */
    public String[] getFilter(){

        String[] filters = new String[4];
        Iterator filter1It = filter1.iterator();
        Iterator filter2It = filter2.iterator();
        Iterator filter3It = filter3.iterator();
        Iterator filter4It = filter4.iterator();

        StringBuilder filter1Str = new StringBuilder();
        StringBuilder filter2Str = new StringBuilder();
        StringBuilder filter3Str = new StringBuilder();
        StringBuilder filter4Str = new StringBuilder();

        while (filter1It.hasNext()){ filter1Str.append(filter1It.next() + ","); }
        if (filter1Str.length()>0) {filter1Str.deleteCharAt(filter1Str.length()-1);}

        while (filter2It.hasNext()){ filter2Str.append(filter2It.next() + ","); }
        if (filter2Str.length()>0) {filter2Str.deleteCharAt(filter2Str.length()-1);}

        while (filter3It.hasNext()){ filter3Str.append(filter3It.next() + ","); }
        if (filter3Str.length()>0) {filter3Str.deleteCharAt(filter3Str.length()-1);}

        while (filter4It.hasNext()){ filter4Str.append(filter4It.next() + ","); }
        if (filter4Str.length()>0) {filter4Str.deleteCharAt(filter4Str.length()-1);}

        filters[0] = filter1Str.toString();
        filters[1] = filter2Str.toString();
        filters[2] = filter3Str.toString();
        filters[3] = filter4Str.toString();

        return filters;
    }
}
