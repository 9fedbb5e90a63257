/*
 * Feeds a GridView one full-width ImageView per image file path, decoding the file from disk each
 * time a tile is bound. The item is the path and the id is its position.
 */
package com.evnetro.app;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Image tiles for a GridView, one per image file path.
 */
public class GridViewTilesAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> paths;

	public GridViewTilesAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled tile already has its layout params and bounds setting, so only a new tile
		// gets them. Every bind decodes the bitmap again.
		ImageView tile = (ImageView) convertView;
		if (tile == null) {
			tile = new ImageView(context);
			tile.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
			tile.setAdjustViewBounds(true);
		}
		tile.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
		return tile;
	}
}
