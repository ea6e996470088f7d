/*
 * Binds recently viewed class entries: name, locality, phone, recommand value, distance, review
 * text, a profile photo fetched by guru id, a "New" badge and a colour strip for the category.
 * Each newly reached position slides in from the left once, tracked through lastPosition.
 */
package com.obsarel.connect2guru.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.model.RecentClassListItem;
import com.obsarel.connect2guru.model.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class RecentClassListAdapter extends RecyclerView.Adapter<RecentClassListAdapter.MyViewHolder> {

  private LayoutInflater inflater;
  List<RecentClassListItem> data = Collections.emptyList();
  private Context context;
  /**
   * Holds the highest position animated so far; starting at -1 lets position 0 animate on its
   * first bind.
   */
  private int lastPosition = -1;

  Typeface tf;
  public RecentClassListAdapter(Context context, List<RecentClassListItem> data){
    inflater = LayoutInflater.from(context);
    this.data = data;
    this.context = context;
    tf = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf");
    // Stable ids stay off, so the position-based ids from getItemId are not used to match rows
    // across changes.
    setHasStableIds(false);
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View newView = inflater.inflate(R.layout.recent_class_list_row,parent,false);
    return new MyViewHolder(newView);
  }

  class MyViewHolder extends RecyclerView.ViewHolder{

    TextView name;
    TextView locality;
    TextView phone;
    TextView recommand;
    TextView distance;
    TextView review;
    RoundedImageView profile_pic;
    TextView new_txt;
    LinearLayout cat_color_lay;

    public MyViewHolder(View itemView) {
      super(itemView);
      name = (TextView)itemView.findViewById(R.id.contact_title);
      locality = (TextView)itemView.findViewById(R.id.list_locality);
      phone = (TextView)itemView.findViewById(R.id.list_contact);
      recommand = (TextView)itemView.findViewById(R.id.list_recommand);
      distance = (TextView)itemView.findViewById(R.id.list_distance);
      review = (TextView)itemView.findViewById(R.id.list_reviews);
      profile_pic = (RoundedImageView) itemView.findViewById(R.id.list_profile_pic);
      new_txt = (TextView)itemView.findViewById(R.id.new_txt);

      cat_color_lay = (LinearLayout)itemView.findViewById(R.id.cat_color_lay);

      name.setTypeface(tf);
      locality.setTypeface(tf);
      phone.setTypeface(tf);
      recommand.setTypeface(tf);
      distance.setTypeface(tf);
      review.setTypeface(tf);
      new_txt.setTypeface(tf);
    }
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    final RecentClassListItem item = data.get(position);

    holder.name.setText(item.getName());
    holder.locality.setText(item.getLocality());
    holder.phone.setText(item.getPhone());
    // Concatenation turns the value into a String, so a numeric value is shown as text and never
    // passed to the setText overload that expects a resource id.
    holder.recommand.setText("" + item.getRecommand());
    holder.distance.setText("" + item.getDistance());
    holder.review.setText(item.getReview());
    String imgUrl = "http://www.classfinder.example/Images/GuruImages/ProfileImgs/" + item.getGuruId() + ".jpg";
    // If the photo for this guru id fails to load, Picasso shows the default avatar instead.
    Picasso.with(context).load(imgUrl).error(R.drawable.avatar_profile).into(holder.profile_pic);
    // The badge is hidden first because holders are recycled. It is shown only when the state
    // equals "New", ignoring case, and a null state throws here.
    holder.new_txt.setVisibility(View.GONE);
    if(item.getState().equalsIgnoreCase("New")){
      holder.new_txt.setVisibility(View.VISIBLE);
    }

    // Grey is set first as the default; categories 1, 2, 3, 4 and 6 override it, so category 5 or
    // any other value keeps grey.
    holder.cat_color_lay.setBackgroundResource(R.color.connectGray);
    switch(item.getCategory()){
      case 1:
        holder.cat_color_lay.setBackgroundResource(R.color.connectBlue);
        break;
      case 2:
        holder.cat_color_lay.setBackgroundResource(R.color.connectRed);
        break;
      case 3:
        holder.cat_color_lay.setBackgroundResource(R.color.connectGreen);
        break;
      case 4:
        holder.cat_color_lay.setBackgroundResource(R.color.connectYellow);
        break;
      case 6:
        holder.cat_color_lay.setBackgroundResource(R.color.connectPurple);
        break;
    }
    setAnimation(holder.name.getRootView(),position);
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  /**
   * lastPosition is left unchanged, so rows that shift up into positions already reached do not
   * slide in again.
   */
  public void delete(int position){
    data.remove(position);
    notifyItemRemoved(position);
  }

  private void setAnimation(View viewToAnimate, int position) {
    // If the bound view wasn't previously displayed on screen, it's animated
    if (position > lastPosition) {
      Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
      viewToAnimate.startAnimation(animation);
      lastPosition = position;
    }
  }

  @Override
  public long getItemId(int position) {
    return position;
  }
}
