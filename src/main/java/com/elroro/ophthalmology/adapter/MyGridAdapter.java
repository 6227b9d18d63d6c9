/*
 * Fills a grid with remote images, one cell per entry, loaded through xUtils BitmapUtils. Each
 * entry's relative path is prefixed with Constant.SERVER_HOST. The data comes either from plain
 * path strings or from attachment models, depending on the constructor used. A non-null
 * content_att takes priority in every lookup; otherwise the string list is read.
 */
package com.elroro.ophthalmology.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elroro.ophthalmology.model.Content_attModel;
import com.elroro.ophthalmology.utils.BitmapHelp;
import com.elroro.ophthalmology.utils.Constant;
import com.lidroid.xutils.BitmapUtils;
import com.visionly.doctor.R;

import java.util.List;

public class MyGridAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<String> uri;
	private BitmapUtils bitmapUtils;
	private List<Content_attModel> content_att; // 多媒体附件

	/**
	 * The boolean parameter is required by the language: after erasure both constructors would
	 * otherwise share the signature (List, Context). This constructor leaves content_att null, so
	 * the grid reads from the uri list.
	 */
	public MyGridAdapter(List<String> uri, Context context, boolean is) {

		this.mContext = context;
		this.uri = uri;
		mLayoutInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	public MyGridAdapter(List<Content_attModel> content_att, Context context) {
		this.mContext = context;
		this.content_att = content_att;
		mLayoutInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		// The source is chosen the same way in getCount, getItem and getView, so the count and the
		// cell contents always come from the same list.
		return (content_att != null) ? content_att.size() : uri.size();
	}

	@Override
	public Object getItem(int position) {
		return (content_att != null) ? content_att.get(position) : uri.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MyGridViewHolder viewHolder = null;
		if (convertView == null) {

			viewHolder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.gushi_gridview_item, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}
		String url;
		// For example, an attachment whose getUrl() returns a relative path p yields
		// Constant.SERVER_HOST + p; a string entry is prefixed in the same way.
		if (content_att != null) {
			url=Constant.SERVER_HOST + content_att.get(position).getUrl();
		}else{
			url=Constant.SERVER_HOST + uri.get(position);
		}
		// A recycled cell is handed the new url here, so it shows this position's image rather
		// than the one it displayed before.
		bitmapUtils.display(viewHolder.imageView, url);
		return convertView;
	}

	private static class MyGridViewHolder {
		ImageView imageView;
	}
}
