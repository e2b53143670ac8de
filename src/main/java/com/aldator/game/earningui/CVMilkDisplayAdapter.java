/*
 * Feeds a list of bitmaps to an AdapterView, with one ImageView per bitmap and recycled ImageViews
 * reused.
 */
package com.aldator.game.earningui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The milk store's gallery: one image per milk pack, the position being the pack's index in the
 * store's catalog.
 */
public class CVMilkDisplayAdapter extends BaseAdapter
{
	private final Context mContext;
	private final ArrayList<Bitmap> mImages;

	public CVMilkDisplayAdapter(Context context, ArrayList<Bitmap> images)
	{
		mContext = context;
		// The caller's list is kept as given, so its changes show up only after the caller calls
		// notifyDataSetChanged.
		mImages = images;
	}

	@Override
	public int getCount()
	{
		return mImages.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is used as the id, so ids follow positions when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The cast holds as long as the recycled views come only from this adapter.
		ImageView image = (convertView != null) ? (ImageView) convertView : new ImageView(mContext);
		image.setImageBitmap(mImages.get(position));
		return image;
	}
}
