/*
 * Shows a list of items fetched through ApiClient.getHuanjiaoList, with a keyword search box and a
 * second list of types that filters by one type at a time. Every reload goes through loadHuanjiao.
 * On a success reply it refills huanjiaoItems, fills typeItems only while that list is still
 * empty, and puts fresh adapters on both lists. Reloads happen on view creation, whenever the
 * fragment is marked visible, on a "com.toRefrash.hj" broadcast, and on search, cancel and type
 * taps. Both ListViews share one spot on screen, and each toggle shows one and hides the other.
 * Tapping an item opens WebADActivity; when setTarget gave a non-empty target, an OK result from
 * it finishes the host activity with that data.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.bean.HuanjiaoDataListBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.SuiFangType;
import unnamed.ToastUtil;

public class HuanjiaoMyFragment extends Fragment implements View.OnClickListener {

	private EditText searchText;
	private TextView searchButton;

	private ArrayList<HuanjiaoDataListBean> huanjiaoItems;
	private ArrayList<SuiFangType> typeItems;

	private ListView huanjiaoListView;
	private ListView typeListView;
	private TextView searchButtonNo;
	private TextView selectTypeButton;

	private HuanjiaoListAdapter huanjiaoAdapter;
	private HuanjiaoTypeAdapter typeAdapter;

	private boolean typeSelecting;

	/**
	 * Set by setTarget and read only when an item is tapped. A non-empty target makes the tap use
	 * startActivityForResult with request code 100.
	 */
	private String target;
	private boolean fromChat;

	/**
	 * Both lists exist before the first reply arrives, so the adapters and loadHuanjiao can use
	 * them right away. typeItems keeps its objects across reloads, because loadHuanjiao adds types
	 * only while it is empty.
	 */
	public HuanjiaoMyFragment() {
		huanjiaoItems = new ArrayList<HuanjiaoDataListBean>();
		typeItems = new ArrayList<SuiFangType>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_toolbox_huanjiao, container, false);

		searchText = (EditText) rootView.findViewById(R.id.et_search_text);
		huanjiaoListView = (ListView) rootView.findViewById(R.id.lv_huanjiao);

		typeListView = (ListView) rootView.findViewById(R.id.lv_huanjiao_type_selecting);

		// The item list starts visible and the type picker starts hidden.
		huanjiaoListView.setVisibility(View.VISIBLE);
		typeListView.setVisibility(View.GONE);
		
		searchButton = (TextView) rootView.findViewById(R.id.tv_search_button);
		searchButtonNo = (TextView) rootView.findViewById(R.id.tv_search_button_no);
		selectTypeButton = (TextView) rootView.findViewById(R.id.tv_selecttype_button);

		searchButton.setOnClickListener(this);
		searchButtonNo.setOnClickListener(this);
		selectTypeButton.setOnClickListener(this);

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box shows the cancel button (tv_search_button_no), and any text shows
				// the search button. A successful loadHuanjiao sets these two buttons again from
				// its searching flag.
				if (TextUtils.isEmpty(s)) {
					searchButton.setVisibility(View.GONE);
					searchButtonNo.setVisibility(View.VISIBLE);
				} else {
					searchButton.setVisibility(View.VISIBLE);
					searchButtonNo.setVisibility(View.GONE);
				}
			}
		});

		huanjiaoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes huanjiaoItems directly, the same list that HuanjiaoListAdapter
				// draws from, so row and data match.
				intent.putExtra("url", huanjiaoItems.get(position).getWebLink());
				intent.putExtra("id", huanjiaoItems.get(position).getId());
				intent.putExtra("collect", huanjiaoItems.get(position).isCollect());
				intent.putExtra("where_from", 1);
				intent.putExtra("name", huanjiaoItems.get(position).getName());
				if (fromChat) {
					intent.putExtra("liaotian", fromChat);
				}
				intent.setClass(getActivity(), WebADActivity.class);
				// Request code 100 must match the check in onActivityResult, or the result is not
				// passed on to the host activity.
				if (!TextUtils.isEmpty(target)) {
					intent.putExtra("to", target);
					startActivityForResult(intent, 100);
				} else {
					startActivity(intent);
				}

			}
		});

		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SuiFangType type = typeItems.get(position);
				// The tapped type is toggled and every other type is cleared, so at most one type
				// is selected. Example: A is selected and B is tapped, so B becomes true and A
				// false. Tapping B again makes B false and reloads with typeId 0, which is the
				// unfiltered list.
				type.isSelect = !type.isSelect;
				for (SuiFangType t : typeItems) {
					if (t == type) {
						continue;
					}
					t.isSelect = false;
				}
				if (type.isSelect) {
					loadHuanjiao(false, false, 0, 0, typeItems.get(position).getId(), "", false);
					huanjiaoListView.setVisibility(View.VISIBLE);
					typeListView.setVisibility(View.GONE);
					// Redraws the selection icons. Clearing the text runs afterTextChanged, which
					// shows the cancel button.
					typeAdapter.notifyDataSetChanged();
					searchText.setText("");
				} else {
					loadHuanjiao(false, false, 0, 0, 0, "", false);
					huanjiaoListView.setVisibility(View.VISIBLE);
					typeListView.setVisibility(View.GONE);
					typeAdapter.notifyDataSetChanged();
					searchText.setText("");
				}
			}
		});

		// The first load uses no type filter and no search text.
		loadHuanjiao(false, false, 0, 0, 0, "", false);

		// Registered on each view creation and unregistered in onDestroyView. That keeps one
		// receiver tied to one view's lifetime.
		refreshReceiver = new HuanjiaoRefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.toRefrash.hj");
		getActivity().registerReceiver(refreshReceiver, filter);

		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK reply to request 100 is handled. Its data becomes the host activity's own
		// result, and the activity closes.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}

	@Override
	public void onDestroyView() {
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Calling the overridden setUserVisibleHint with true also starts another loadHuanjiao
		// before the state is saved.
		setUserVisibleHint(true);
		super.onSaveInstanceState(outState);
		outState.putString("DO NOT CRASH", "OK");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the hint is set to true, the unfiltered list is reloaded. A false hint does
		// nothing.
		if (isVisibleToUser) {
			loadHuanjiao(false, false, 0, 0, 0, "", false);
		}
	}

	/**
	 * The first four arguments and typeId and likeName are passed on to ApiClient unchanged. Every
	 * call here passes false, false, 0, 0, and typeId 0 when no type is picked. searching only
	 * decides which search button shows after success.
	 */
	private void loadHuanjiao(boolean getAll, boolean getSelf, final int pageIndex, final int pageSize,
			final int typeId, String likeName, final boolean searching) {
		ApiClient.getHuanjiaoList(getAll, getSelf, pageIndex, pageSize, typeId, likeName, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// After a text search the cancel button shows, so the user can return to the full
				// list. Otherwise the search button shows.
				if (searching) {
					searchButton.setVisibility(View.GONE);
					searchButtonNo.setVisibility(View.VISIBLE);
				} else {
					searchButton.setVisibility(View.VISIBLE);
					searchButtonNo.setVisibility(View.GONE);
				}
				try {
					String s = new String(responseBody, "UTF-8");
					JSONObject json = new JSONObject(s);
					// Lists change only when "success" is true. Otherwise a toast is shown and the
					// current rows stay.
					if (json.optBoolean("success")) {
						// The list is cleared first, so a missing or empty "data" array leaves no
						// rows. A non-empty array fills a new list that replaces the field.
						huanjiaoItems.clear();
						JSONArray data = json.optJSONArray("data");
						int length = data != null ? data.length() : 0;
						if (data != null && length > 0) {
							huanjiaoItems = new ArrayList<HuanjiaoDataListBean>();
							for (int i = 0; i < length; i++) {
								JSONObject jo = data.optJSONObject(i);
								HuanjiaoDataListBean b = new HuanjiaoDataListBean();
								b.setName(jo.optString("name"));
								b.setAuther(jo.optString("auther"));
								b.setCollect(jo.optBoolean("collect"));
								b.setCreateDate(jo.optString("createDate"));
								b.setId(jo.optInt("id"));
								b.setInfo(jo.optString("info"));
								b.setTypeId(jo.optInt("typeId"));
								b.setTypeName(jo.optString("typeName"));
								b.setWebLink(jo.optString("webLink"));
								huanjiaoItems.add(b);
							}
						}
						// Types are read only from the first successful reply that carries
						// "typeList". Later reloads keep the same SuiFangType objects, so their
						// isSelect flags survive.
						if (typeItems.size() == 0) {
							JSONArray typeData = json.optJSONArray("typeList");
							int typeLength = typeData != null ? typeData.length() : 0;
							if (typeData != null && typeLength > 0) {
								for (int i = 0; i < typeLength; i++) {
									JSONObject jo = typeData.optJSONObject(i);
									SuiFangType type = new SuiFangType();
									type.setId(jo.optInt("id"));
									type.setName(jo.optString("name"));
									typeItems.add(type);
								}
							}
						}
						// New adapters are built on every success. They read the fields on each
						// call, so they see the list just assigned.
						typeAdapter = new HuanjiaoTypeAdapter();
						typeListView.setAdapter(typeAdapter);
						typeAdapter.notifyDataSetChanged();
						huanjiaoAdapter = new HuanjiaoListAdapter();
						huanjiaoListView.setAdapter(huanjiaoAdapter);
						huanjiaoAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.show(getActivity(), "联网失败", Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// If parsing fails partway, huanjiaoItems holds the rows added before the
					// error, and the list is redrawn with them.
					e.printStackTrace();
					if (huanjiaoAdapter != null) {
						huanjiaoAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_button:// 点击了搜索按钮
			String text = searchText.getText().toString();
			// Empty input shows a toast and returns without a request.
			if (TextUtils.isEmpty(text)) {
				ToastUtil.show(getActivity(), "您未输入要搜索的内容", Toast.LENGTH_SHORT);
				return;
			}

			// A text search passes typeId 0, so it searches across all types. Any selected flag
			// stays set in typeItems.
			loadHuanjiao(false, false, 0, 0, 0, text, true);
			huanjiaoListView.setVisibility(View.VISIBLE);
			typeListView.setVisibility(View.GONE);
			break;
		case R.id.tv_search_button_no:// 点击了取消按钮
			// Cancel reloads the unfiltered list. After success the search button shows again,
			// because searching is false.
			loadHuanjiao(false, false, 0, 0, 0, "", false);
			huanjiaoListView.setVisibility(View.VISIBLE);
			typeListView.setVisibility(View.GONE);
			break;
		case R.id.tv_selecttype_button:// 点击了选择类型
			// The type list's current visibility decides the direction, so repeated taps switch
			// between the two lists.
			if (typeListView.getVisibility() != View.VISIBLE) {
				typeSelecting = !typeSelecting;
				huanjiaoListView.setVisibility(View.GONE);
				typeListView.setVisibility(View.VISIBLE);
			} else {
				typeSelecting = !typeSelecting;
				huanjiaoListView.setVisibility(View.VISIBLE);
				typeListView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the outer huanjiaoItems field on every call, so it follows the list swapped in by
	 * loadHuanjiao.
	 */
	class HuanjiaoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return huanjiaoItems == null ? 0 : huanjiaoItems.size();
		}

		@Override
		public Object getItem(int position) {
			return huanjiaoItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotViewHolder holder;
			// The row is inflated only when there is no recycled view. Its child views are kept in
			// the tag so reuse skips the lookups.
			if (convertView == null) {
				holder = new HotViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_toolbox_hot_hj, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_hot_hj_title);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_hot_hj_content);
				holder.typesView = (TextView) convertView.findViewById(R.id.tv_hot_hj_types);
				holder.collectView = (TextView) convertView.findViewById(R.id.tv_hot_hj_shoucang);
				convertView.setTag(holder);
			} else {
				holder = (HotViewHolder) convertView.getTag();
			}

			// The drawables are fetched on every getView call. setCompoundDrawables draws with
			// each drawable's own bounds, so each gets explicit bounds here, 40 by 40 pixels for
			// both collect icons.
			Drawable shoucang = getResources().getDrawable(R.drawable.icon_toolbox_shoucang_yes);
			shoucang.setBounds(0, 0, 40, 40);// 第一0是距左边距离，第二0是距上边距离，40分别是长宽
			Drawable shoucang2 = getResources().getDrawable(R.drawable.icon_toolbox_shoucang_no);
			shoucang2.setBounds(0, 0, 40, 40);
			holder.collectView.setCompoundDrawablePadding(10);

			Drawable title = getResources().getDrawable(R.drawable.icon_toolbox_hot_title);
			title.setBounds(0, 0, 30, 40);
			holder.titleView.setCompoundDrawables(title, null, null, null);// 只放左边
			holder.titleView.setCompoundDrawablePadding(10);

			Drawable types = getResources().getDrawable(R.drawable.icon_toolbox_hot_types);
			types.setBounds(0, 0, 40, 35);
			holder.typesView.setCompoundDrawables(types, null, null, null);// 只放左边
			holder.typesView.setCompoundDrawablePadding(10);

			HuanjiaoDataListBean b = huanjiaoItems.get(position);
			holder.titleView.setText(b.getName());
			holder.contentView.setText(b.getInfo());
			// The collect flag from the reply picks both the label and the matching icon.
			if (b.isCollect()) {
				holder.collectView.setText("已收藏");
				holder.collectView.setCompoundDrawables(shoucang, null, null, null);// 只放左边
			} else {
				holder.collectView.setText("收藏");
				holder.collectView.setCompoundDrawables(shoucang2, null, null, null);// 只放左边
			}
			holder.typesView.setText(b.getTypeName());

			return convertView;
		}

	}

	/**
	 * Draws typeItems with a selection icon per row. The icon comes from SuiFangType.isSelect.
	 */
	class HuanjiaoTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return typeItems == null ? 0 : typeItems.size();
		}

		@Override
		public Object getItem(int position) {
			return typeItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TypeViewHolder holder;
			if (convertView == null) {
				holder = new TypeViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_toolbox_suifang_types, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_type);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_isselect);
				convertView.setTag(holder);
			} else {
				holder = (TypeViewHolder) convertView.getTag();
			}
			SuiFangType type = typeItems.get(position);
			// The icon shows the current isSelect flag. The type click handler calls
			// notifyDataSetChanged so this runs again after a toggle.
			if (type.isSelect) {
				holder.selectIcon.setBackgroundResource(R.drawable.icon_suifang_type_yes);
			} else {
				holder.selectIcon.setBackgroundResource(R.drawable.icon_suifang_type_no);
			}
			holder.titleView.setText(type.getName());

			return convertView;
		}

	}

	/**
	 * Holds the four text views of one item row so a recycled row skips findViewById.
	 */
	class HotViewHolder {
		TextView titleView;
		TextView contentView;
		TextView typesView;
		TextView collectView;
	}

	class TypeViewHolder {
		TextView titleView;
		ImageView selectIcon;
	}

	/**
	 * 设置跟谁聊
	 * 
	 * @param target
	 * @param fromChat
	 *            是否是从聊天页面中过来的
	 */
	public void setTarget(String target, boolean fromChat) {
		// Must be called before an item is tapped, because the click handler reads both fields at
		// tap time.
		this.target = target;
		this.fromChat = fromChat;
	}

	/**
	 * Null whenever no receiver is registered. onDestroyView relies on this to unregister only
	 * once.
	 */
	HuanjiaoRefreshReceiver refreshReceiver;

	class HuanjiaoRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any such broadcast reloads the unfiltered list, whatever type or search was active.
			loadHuanjiao(false, false, 0, 0, 0, "", false);
		}

	}
}
