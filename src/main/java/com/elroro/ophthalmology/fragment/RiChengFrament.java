/*
 * Schedule fragment that shows today's date and a list of schedules loaded from the server. The
 * request is sent through NetUtil, and a loading view replaces the list until the response
 * arrives. On success the JSON is parsed into a new list, the list becomes visible and the date
 * header is hidden when there are no entries. On failure the loading view switches to its
 * network-error state. updata() reruns the same load.
 */
package com.elroro.ophthalmology.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.SchedulesBean;
import com.elroro.ophthalmology.calendar.view.DateUtil;
import com.elroro.ophthalmology.model.SchedulesModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.view.LoadingView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class RiChengFrament extends Fragment
{
	private MyAdapter myAdapter;
	private ListView mListView;
	private List<SchedulesBean> list = new ArrayList<SchedulesBean>();
	private LoadingView loading_view;
	private TextView mJRSJ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.richeng_fragment, null);
		mJRSJ = (TextView) view.findViewById(R.id.jrsj);
		// Date built from DateUtil's year, month and day-of-month parts joined with "-".
		mJRSJ.setText(DateUtil.getYear() + "-" + DateUtil.getMonth() + "-"
				+ DateUtil.getCurrentMonthDay());
		mListView = (ListView) view.findViewById(R.id.list);
		loading_view = (LoadingView) view.findViewById(R.id.LoadingView);
		this.myAdapter = new MyAdapter();
		// The adapter is attached before initData, so the async callback always has an adapter to
		// notify.
		mListView.setAdapter(myAdapter);
		initData();
		return view;
	}

	@SuppressWarnings("deprecation")
	private void initData()
	{
		setWaitVisble();
		NetUtil.get_SHEDULE_LIST(new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				try
				{
					setWaitGone();
					String str = new String(responseBody, "UTF-8");
					System.out.println("日程------->" + str);
					// Replaces the field reference; the adapter reads the list field on each call,
					// so it sees the new list after notifyDataSetChanged.
					list = ParserJson.schedulesBeanParser(str);
					// An empty result hides the date header; the next load with schedules shows it again.
					mJRSJ.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
					myAdapter.notifyDataSetChanged();
				} catch (UnsupportedEncodingException e)
				{
					// If decoding fails, the loading view is already hidden and the old list stays
					// on screen.
					e.printStackTrace();	
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error)
			{
				SetNetError();
			}
		});
	}
	
	/**
	 * The list stays hidden; only the loading view is shown, in its error state.
	 */
	private void SetNetError()
	{
		mListView.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
		loading_view.SetNetErro();
	}

	private void setWaitVisble()
	{
		mListView.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
	}

	private void setWaitGone()
	{
		loading_view.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Holder holder;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.richeng_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.textView);
				holder.tv1 = (TextView) convertView.findViewById(R.id.textView1);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else
			{
				holder = (Holder) convertView.getTag();
			}

			SchedulesBean schedulesBean = list.get(position);
			// Only the first entry of each bean's schedules is shown, so each bean must hold at
			// least one. For begin and end times of the form "A B", the row text is the two parts
			// before the first space, joined with "-".
			String str = schedulesBean.getSchedules().get(0).getBegin_time()
					.split(" ")[0]
					+ "-"
					+ schedulesBean.getSchedules().get(0).getEnd_time().split(
							" ")[0];
			holder.tv.setText(str);
			String name = schedulesBean.getSchedules().get(0).getName();
			if (!TextUtils.isEmpty(name)){
				holder.tv1.setText(name);
				holder.tv1.setVisibility(View.VISIBLE);
			}else
				holder.tv1.setVisibility(View.INVISIBLE);
			return convertView;
		}

		class Holder
		{
			TextView tv, tv1;
			ImageView delete;
		}
	}
	
	/**
	 * Reloads from the server. The notify call here only redraws the current list; new data
	 * appears when the response callback notifies again.
	 */
	public void updata(){
		this.initData();
		this.myAdapter.notifyDataSetChanged();
	}

}
