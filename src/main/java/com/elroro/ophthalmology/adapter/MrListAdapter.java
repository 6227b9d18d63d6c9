/*
 * Binds case names to rows of mr_list_item and shows each row's delete icon only in edit mode. A
 * delete calls NetUtil.set_CASE_DELCASE with the case id. On success it removes that case from the
 * held list and refreshes the rows; a failure only shows a toast.
 */
package com.elroro.ophthalmology.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elroro.ophthalmology.model.CaseListModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.List;

import org.apache.http.Header;

/**
 * Case rows by name. In edit mode (setViewGone(true)) each row shows a delete icon that deletes
 * the case on the server and drops the row.
 */
public class MrListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<CaseListModel> mList;
	private boolean mEdit;

	public MrListAdapter(Activity context, List<CaseListModel> list) {
		mContext = context;
		// The caller's list is held by reference, so a removal on delete also shows in the
		// caller's list.
		mList = list;
	}

	/**
	 * Does not refresh the rows; call notifyDataSetChanged after it.
	 */
	public void setList(List<CaseListModel> list) {
		mList = list;
	}

	public void setViewGone(boolean edit) {
		mEdit = edit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mr_list_item, null);
		}
		// Views are recycled, so the listener below is set again on every bind to point at this
		// row's case.
		final CaseListModel model = mList.get(position);
		((TextView) convertView.findViewById(R.id.textView)).setText(model.getName());
		ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
		delete.setVisibility(mEdit ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetUtil.set_CASE_DELCASE(model.getId(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Removed by object, not by position, so the right entry goes even if the
						// list shifted while the request ran.
						mList.remove(model);
						notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtil.makeText(mContext, "网络异常");
					}
				});
			}
		});
		return convertView;
	}
}
