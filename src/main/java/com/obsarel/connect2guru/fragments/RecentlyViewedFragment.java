/*
 * Reads the recently viewed gurus from the local database and reverses them so the newest appears
 * first. They are listed in a RecyclerView, and a message shows when there are none. A tap looks
 * up the guru at that position in the same reversed list the adapter holds. It then opens
 * DetailGuru with the guru's ids and display fields as String extras.
 */
package com.obsarel.connect2guru.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarel.connect2guru.Activity.DetailGuru;
import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.adaptation.RecyclerItemClickListener;
import com.obsarel.connect2guru.adapter.RecentListAdapter;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.model.RecentGuru;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The gurus stored in the recent table, the latest first; a row opens DetailGuru.
 */
public class RecentlyViewedFragment extends Fragment {
    RecyclerView recent_list;
    TextView no_recent;
    /**
     * Starts as an empty list, so a failed database read still leaves something to reverse and
     * display.
     */
    List<RecentGuru> data = new ArrayList<>();

    public RecentlyViewedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recently_viewed, group, false);
        recent_list = (RecyclerView) v.findViewById(R.id.recent_list);
        no_recent = (TextView) v.findViewById(R.id.no_recent);
        // If getRecentGuru throws ParseException, the stack trace is printed and data stays the
        // empty list, which shows the no-recent message.
        try {
            data = new DatabaseHandler(v.getContext()).getRecentGuru();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The table keeps the order of viewing, the oldest first.
        Collections.reverse(data);
        // Checked after the read so the message appears only when nothing was loaded.
        no_recent.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter gets the same list object the click handler reads, so a tapped position
        // always names the row shown there.
        recent_list.setAdapter(new RecentListAdapter(data, v.getContext()));
        recent_list.setLayoutManager(new LinearLayoutManager(v.getContext()));
        recent_list.addOnItemTouchListener(new RecyclerItemClickListener(v.getContext(), recent_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from RecyclerItemClickListener and indexes the reversed list.
                RecentGuru guru = data.get(position);
                Intent in = new Intent(getActivity(), DetailGuru.class);
                // Concatenating with "" turns each int id into a String, so every extra of this
                // intent is a String.
                in.putExtra("cat_id", "" + guru.getCat_id());
                in.putExtra("guru_id", "" + guru.getGuru_id());
                in.putExtra("location_id", "" + guru.getLoc_id());
                in.putExtra("name", guru.getTitle());
                in.putExtra("address", guru.getLocality());
                in.putExtra("rate", guru.getRecommand());
                startActivity(in);
            }

            // Long presses are accepted but do nothing here.
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        return v;
    }
}
