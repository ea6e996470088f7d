/*
 * Shows bookmarked FavListItem entries in a RecyclerView. Each row is inflated from fav_list_row,
 * and its six text views get one Roboto Regular typeface when the holder is created. Binding
 * copies the item's text fields into the row and has Picasso fetch the item's image URL, showing
 * avatar_profile if the load fails. The list given to the constructor is kept by reference, not
 * copied, and the row count follows its size.
 */
package com.obsarel.connect2guru.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.model.FavListItem;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

/**
 * Binds the bookmarked gurus to fav_list_row, with the location's first photo.
 */
public class FavListAdapter extends RecyclerView.Adapter<FavListAdapter.MyViewHolder> {

  private LayoutInflater inflater;
  /**
   * Replaced by the constructor's list; the empty default only matters before that assignment.
   */
  List<FavListItem> data = Collections.emptyList();
  private Context context;
  Typeface tf;

  public FavListAdapter(Context context, List<FavListItem> data){
    inflater = LayoutInflater.from(context);
    this.data = data;
    this.context = context;
    // Loaded once per adapter from the assets and shared by every holder, instead of once per row.
    tf = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View newView = inflater.inflate(R.layout.fav_list_row,parent,false);
    return new MyViewHolder(newView);
  }

  class MyViewHolder extends RecyclerView.ViewHolder{

    TextView name, locality, contact, distance, recommand, review;
    ImageView fav_img;

    public MyViewHolder(View itemView) {
      super(itemView);
      name = (TextView)itemView.findViewById(R.id.fav_name);
      locality = (TextView)itemView.findViewById(R.id.fav_locality);
      contact = (TextView)itemView.findViewById(R.id.fav_contact);
      distance = (TextView)itemView.findViewById(R.id.fav_distance);
      recommand = (TextView)itemView.findViewById(R.id.fav_recommand);
      review = (TextView)itemView.findViewById(R.id.fav_reviews);
      fav_img = (ImageView)itemView.findViewById(R.id.fav_img);

      // The typeface is set here, not in onBindViewHolder, because a holder is reused for many
      // positions and only its text and image change per bind.
      name.setTypeface(tf);
      locality.setTypeface(tf);
      contact.setTypeface(tf);
      distance.setTypeface(tf);
      recommand.setTypeface(tf);
      review.setTypeface(tf);
    }
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    // Position indexes the same list that getItemCount measures, so it is always within range.
    final FavListItem item = data.get(position);

    holder.name.setText(item.getGuru_name());
    holder.locality.setText(item.getGuru_locality());
    holder.contact.setText(item.getGuru_contact());
    holder.distance.setText(item.getGuru_dist());
    holder.recommand.setText(item.getGuru_recommand());
    holder.review.setText(item.getGuru_review());
    // Picasso loads asynchronously into the reused ImageView; on a failed load the avatar drawable
    // is shown instead.
    Picasso.with(context).load(item.getImg_url()).error(R.drawable.avatar_profile).into(holder.fav_img);
  }

  @Override
  public int getItemCount() {
    return data.size();
  }
}
