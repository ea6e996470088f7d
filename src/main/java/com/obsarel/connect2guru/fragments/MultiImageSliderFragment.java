/*
 * Builds one ImageView per page, scaled to fit the page. If an image item was set before the view
 * is made, Picasso loads that item's URL into it; otherwise the page stays blank.
 */
package com.obsarel.connect2guru.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsarel.connect2guru.model.MultiImageItem;
import com.squareup.picasso.Picasso;

/**
 * One page of DetailGuru's photo pager.
 */
public class MultiImageSliderFragment extends Fragment {

    private MultiImageItem imgItem;

    /**
     * Must be called before onCreateView runs; the item is held only in this field.
     */
    public void setImgItem(MultiImageItem imgItem) {
        this.imgItem = imgItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (imgItem != null) {
            Picasso.with(inflater.getContext()).load(imgItem.getImgUrl()).into(imageView);
        }
        return imageView;
    }
}
