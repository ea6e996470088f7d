/*
 * Fills RecyclerView rows from a list of RecentGuru entries, with one recent_list_row layout per
 * entry. Each RecentItemHolder looks up its ten TextViews once and gives them the Roboto typeface
 * that the adapter loads in its constructor, so the font must be loaded before any holder is made.
 * onBindViewHolder copies the entry's text fields into the row and adds a km unit to the distance.
 * It also splits the timestamp into the day of month, a three-letter month and a padded 12-hour
 * time. The adapter keeps the caller's list itself, so getItemCount and binding follow whatever
 * that list holds.
 */
package com.obsarel.connect2guru.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.model.RecentGuru;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RecentListAdapter extends RecyclerView.Adapter<RecentListAdapter.RecentItemHolder> {

    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty default with the passed list as is, and a null list
     * would make getItemCount throw.
     */
    List<RecentGuru> data = Collections.emptyList();
    Typeface tf;
    private Context context;

    public RecentListAdapter(List<RecentGuru> data,Context context) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.context=context;
        // The font is loaded once here and shared by every holder. RecentItemHolder reads this
        // field in its constructor, so it must be set before the first onCreateViewHolder.
        tf =Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
    }

    @Override
    public RecentItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params but leaves
        // RecyclerView to attach the row.
        View view = inflater.inflate(R.layout.recent_list_row, parent, false);
        RecentItemHolder holder = new RecentItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecentItemHolder holder, int position) {
        // position comes from RecyclerView and indexes the list directly, so it must stay within
        // the size that getItemCount reported.
        RecentGuru current = data.get(position);
        holder.rec_guru_name.setText(current.getTitle());
        holder.rec_guru_full_address.setText(current.getLocality());
        holder.rec_guru_contact.setText(current.getContact());
        holder.rec_guru_gen_spec.setText(current.getSpec());
        holder.rec_guru_recommand.setText(current.getRecommand());
        holder.rec_guru_reviews.setText(current.getReview());
        // Distance is stored as text, so a value of 3.2 shows as "3.2 km".
        holder.rec_guru_distance.setText(current.getDist() + " km");
        Date currDate=current.getTimestamp();
        // currDate must be non-null. getDate gives the day of month, 1 to 31, shown without
        // padding, so the 5th shows as "5".
        holder.rec_date.setText(""+currDate.getDate());
        // getMonth is zero-based, so 0 shows Jan and 11 shows Dec. Every case sets the text, which
        // matters because a recycled row would otherwise keep the previous entry's month.
        switch(currDate.getMonth())
        {
            case 0:
                holder.rec_month.setText("Jan");
                break;
            case 1:
                holder.rec_month.setText("Feb");
                break;
            case 2:
                holder.rec_month.setText("Mar");
                break;
            case 3:
                holder.rec_month.setText("Apr");
                break;
            case 4:
                holder.rec_month.setText("May");
                break;
            case 5:
                holder.rec_month.setText("Jun");
                break;
            case 6:
                holder.rec_month.setText("Jul");
                break;
            case 7:
                holder.rec_month.setText("Aug");
                break;
            case 8:
                holder.rec_month.setText("Sep");
                break;
            case 9:
                holder.rec_month.setText("Oct");
                break;
            case 10:
                holder.rec_month.setText("Nov");
                break;
            case 11:
                holder.rec_month.setText("Dec");
                break;
        }
        String amPm;
        Calendar c=Calendar.getInstance();
        // Calendar uses the default time zone, the same one the Date getters above use, so the
        // day, month and time agree.
        c.setTime(currDate);
        if (c.get(Calendar.AM_PM)==Calendar.AM)
        {
            amPm="AM";
        }
        else
        {
            amPm="PM";
        }
        // HOUR is 0-11, shown as 12-11 on the 12-hour clock, and AM/PM comes from the check above.
        // For example, 13:05 gives h "1" and m "5", padded to "01:05 PM", and 00:05 gives "12:05 AM".
        String h=""+(c.get(Calendar.HOUR)==0 ? 12 : c.get(Calendar.HOUR));
        String m=""+c.get(Calendar.MINUTE);
        // Both parts are padded to two digits, so hour 9 and minute 7 become "09:07".
        if(h.length()==1)
        {
            h="0"+h;
        }
        if(m.length()==1)
        {
            m="0"+m;
        }
        holder.rec_time.setText(h+":"+m+" "+amPm);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * A non-static inner class, so its constructor can read the adapter's tf field.
     */
    public class RecentItemHolder extends RecyclerView.ViewHolder {

        TextView rec_guru_name, rec_guru_full_address,rec_guru_contact,rec_guru_gen_spec,rec_guru_recommand,rec_guru_reviews,rec_guru_distance,rec_date,rec_month, rec_time;
        public RecentItemHolder(View itemView) {
            super(itemView);
            rec_guru_name = (TextView) itemView.findViewById(R.id.rec_guru_name);
            rec_guru_full_address = (TextView) itemView.findViewById(R.id.rec_guru_full_address);
            rec_guru_contact = (TextView) itemView.findViewById(R.id.rec_guru_contact);
            rec_guru_gen_spec = (TextView) itemView.findViewById(R.id.rec_guru_gen_spec);
            rec_guru_recommand = (TextView) itemView.findViewById(R.id.rec_guru_recommand);
            rec_guru_reviews = (TextView) itemView.findViewById(R.id.rec_guru_reviews);
            // The distance view is looked up by the rec_guru_dist id.
            rec_guru_distance = (TextView) itemView.findViewById(R.id.rec_guru_dist);
            rec_date = (TextView) itemView.findViewById(R.id.rec_date);
            rec_month = (TextView) itemView.findViewById(R.id.rec_month);
            rec_time = (TextView) itemView.findViewById(R.id.rec_time);
            // The typeface is set once per holder, not on each bind, and recycled holders keep it.
            rec_guru_name.setTypeface(tf);
            rec_guru_full_address.setTypeface(tf);
            rec_guru_contact.setTypeface(tf);
            rec_guru_gen_spec.setTypeface(tf);
            rec_guru_recommand.setTypeface(tf);
            rec_guru_reviews.setTypeface(tf);
            rec_guru_distance.setTypeface(tf);
            rec_date.setTypeface(tf);
            rec_month.setTypeface(tf);
            rec_time.setTypeface(tf);
        }
    }

}
