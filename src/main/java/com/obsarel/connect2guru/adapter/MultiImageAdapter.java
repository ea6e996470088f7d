/*
 * Shows a row of images loaded by URL through Picasso, sized by the category id given at
 * construction, and lets the caller remove an entry by position.
 */
package com.obsarel.connect2guru.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.model.MultiImageItem;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class MultiImageAdapter extends RecyclerView.Adapter<MultiImageAdapter.MyViewHolder> {

  private LayoutInflater inflater;
  List<MultiImageItem> data = Collections.emptyList();
  private Context context;
  private int catId;
  public MultiImageAdapter(Context context, List<MultiImageItem> data, int catId){
    inflater = LayoutInflater.from(context);
    this.data = data;
    this.context = context;
    this.catId = catId;
  }

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View newView = inflater.inflate(R.layout.multi_image_row,parent,false);
    return new MultiImageAdapter.MyViewHolder(newView);
  }

  class MyViewHolder extends RecyclerView.ViewHolder{

    ImageView multiImgView;

    public MyViewHolder(View itemView) {
      super(itemView);
      multiImgView = (ImageView)itemView.findViewById(R.id.multiImgView);

      // The cast requires the image's parent in multi_image_row to be a LinearLayout; the margins
      // are 10 pixels on the left and right and none above or below.
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) multiImgView.getLayoutParams();
      params.setMargins(10, 0, 10, 0);
      multiImgView.setLayoutParams(params);
    }

  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    final MultiImageItem item = data.get(position);

    // Category 6 loads images scaled to 900 by 900 pixels; every other category gets 160 by 160
    // thumbnails.
    if(catId == 6){
      Picasso.with(context).load(item.getImgUrl()).resize(900,900).into(holder.multiImgView);
    }
    else{
      Picasso.with(context).load(item.getImgUrl()).resize(160,160).into(holder.multiImgView);
    }
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  /**
   * Removes from the list passed in, so the caller's list shrinks too, then notifies so only that
   * row animates out.
   */
  public void delete(int position){
    data.remove(position);
    notifyItemRemoved(position);
  }
}
