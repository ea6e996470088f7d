/*
 * Binds navigation drawer entries, each a title with an icon chosen by its position. The row whose
 * position equals the static selected index is drawn highlighted, with blue text, a grey
 * background and the blue variant of its icon. Every other row is drawn plain with the normal
 * icon.
 */
package com.obsarel.connect2guru.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.model.NavDrawerItem;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {

    List<NavDrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Static, so it is shared by every adapter instance; rows only reflect a change when they are
     * bound again.
     */
    public static int selected = 0; //0 = Home Screen
    /**
     * Fixed at nine entries and never written here, so each entry stays false; binding a position
     * of 9 or more throws ArrayIndexOutOfBoundsException.
     */
    private boolean[] selectedItems = new boolean[9];

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * Icons and highlight follow position, not item, so after a removal the rows below take the
     * icons of their new positions once rebound.
     */
    public void delete(int position){
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View newView = inflater.inflate(R.layout.nav_drawer_row,parent,false);
        MyViewHolder holder = new MyViewHolder(newView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        NavDrawerItem current = data.get(position);
        holder.title.setText(current.getTitle());
        holder.nav_container.setSelected(selectedItems[position]);

        // Both branches set text colour, background and icon, so a recycled holder never keeps the
        // look of its previous row.
        if(position==selected){
            holder.title.setTextColor(context.getResources().getColor(R.color.connectBlue));
            holder.nav_container.setBackgroundColor(Color.parseColor("#cccccc"));
            holder.drawer_icon.setImageResource(getBlueIcon(position));
        }
        else {
            holder.title.setTextColor(Color.parseColor("#555555"));
            holder.nav_container.setBackgroundColor(Color.WHITE);
            holder.drawer_icon.setImageResource(getIcon(position));
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        LinearLayout nav_container;
        ImageView drawer_icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.contact_title);
            nav_container = (LinearLayout)itemView.findViewById(R.id.nav_container);
            drawer_icon = (ImageView)itemView.findViewById(R.id.drawer_icon);

        }
    }

    /**
     * Positions 5 and 6 share the rate icon, which has no blue form; any position outside 0 to 6
     * falls back to the cancel drawable.
     */
    public int getBlueIcon(int position){
        switch (position){
            case 0://home
                return R.mipmap.drawer_home_blue;
            case 1://My Location
                return R.mipmap.drawer_loc_blue;
            case 2://myfav
                return R.mipmap.drawer_fav_blue;
            case 3://Recently View
                return R.mipmap.drawer_recview_blue;
            case 4://Suggestion
                return R.mipmap.drawer_suggest_blue;
            case 5:
                return R.mipmap.drawer_rate;
            case 6:
                return R.mipmap.drawer_rate;
        }
        return R.drawable.ic_cancel_white_24dp;
    }

    /**
     * Uses the same mapping as getBlueIcon with the plain icons, including the cancel drawable for
     * unknown positions.
     */
    public int getIcon(int position){
        switch(position){
            case 0://home
                return R.mipmap.drawer_home;
            case 1://My Location
                return R.mipmap.drawer_loc;
            case 2://myfav
                return R.mipmap.drawer_fav;
            case 3://Recently View
                return R.mipmap.drawer_recview;
            case 4://Suggestion
                return R.mipmap.drawer_suggest;
            case 5:
                return R.mipmap.drawer_rate;
            case 6:
                return R.mipmap.drawer_rate;
        }
        return R.drawable.ic_cancel_white_24dp;
    }
}
