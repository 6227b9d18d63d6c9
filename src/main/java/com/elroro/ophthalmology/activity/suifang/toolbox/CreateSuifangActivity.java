/*
 * A form for building a follow-up plan from a name, a type and an ordered list of entries, each
 * with a time text and an info text. The type comes back from SelectTypeActivity under request 99.
 * An import from the same activity under request 98 replaces the name, type and entries at once.
 * The inner adapter reads and edits the activity's items list directly: row TextWatchers write
 * each keystroke back into the bound SuifangItem. Submission checks the form, joins the entries
 * into one string and sends it through ApiClient. The ListView's height is set by hand to the sum
 * of its rows, so every change to the list is followed by fitListViewHeight.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.SuifangItem;
import unnamed.SuiFangType;
import unnamed.SuifangPlanData;
import unnamed.ToastUtil;

public class CreateSuifangActivity extends BaseUserActivity implements
		OnClickListener {

	private EditText						planNameEdit;
	private TextView						typeText;
	private RelativeLayout					addLayout;
	private RelativeLayout					selectTypeLayout;
	private LinearLayout					importLayout;
	private ListView						listView;
	private SuifangItemAdapter				adapter;
	/**
	 * Backing list shared with the adapter. An import replaces the whole object, which works only
	 * because the adapter reads this field on every call instead of keeping its own reference.
	 */
	private ArrayList<SuifangItem>			items		= new ArrayList<SuifangItem>();
	private View							haveContentView;
	private TextView						submitText;
	/**
	 * Comes from the launching intent and is passed on to SelectTypeActivity. It is null when the
	 * extra is missing, and it is then not forwarded.
	 */
	private ArrayList<SuiFangType>			typesBean;
	/**
	 * A value of 0 means no type has been chosen, and submitPlan refuses to send in that state. It
	 * is set by request 99 or by an import.
	 */
	private int								typeId;
	private SuifangPlanData					planData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_create_suifang);
		typesBean = (ArrayList<SuiFangType>) this.getIntent()
				.getSerializableExtra("typesBean");
		this.initTitleBar();
		this.initViews();
	}

	@Override
	public void onResume() {
		// Uses the same rule as updateEmptyView. It also runs after onActivityResult when
		// returning from an import, which is the only place an imported list gets its empty-view
		// state.
		if (items.size() > 0) {
			haveContentView.setVisibility(View.VISIBLE);
		} else {
			haveContentView.setVisibility(View.GONE);
		}
		super.onResume();
	}

	private void initViews() {
		listView = (ListView) this.findViewById(R.id.lv_createsf);
		planNameEdit = (EditText) this.findViewById(R.id.et_createsf_line01);
		typeText = (TextView) this.findViewById(R.id.tv_createsf_line02);
		addLayout = (RelativeLayout) this.findViewById(R.id.layout_add_sf);
		selectTypeLayout = (RelativeLayout) this
				.findViewById(R.id.layout_select_type);
		importLayout = (LinearLayout) this
				.findViewById(R.id.layout_importsf_fromlibrary);
		haveContentView = this.findViewById(R.id.view_visible_with_have);
		submitText = (TextView) this.findViewById(R.id.tv_comment_create);
		selectTypeLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		importLayout.setOnClickListener(this);
		submitText.setOnClickListener(this);
		adapter = new SuifangItemAdapter();
		listView.setAdapter(adapter);
	}

	private void initTitleBar() {
		TextView title = (TextView) this
				.findViewById(R.id.titlebar_centerview);
		title.setText("创建随访方案");
		Button rightview = (Button) this
				.findViewById(R.id.titlebar_rightview);
		rightview.setVisibility(View.GONE);
		ImageView leftview = (ImageView) this
				.findViewById(R.id.titlebar_leftview);
		leftview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateSuifangActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_select_type:
			Intent selectIntent = new Intent();
			selectIntent.setClass(getApplicationContext(),
					SelectTypeActivity.class);
			if (typesBean != null) {
				selectIntent.putExtra("typesBean", this.typesBean);
			}
			// Request code 99 is matched in onActivityResult to read back the chosen type name and
			// id.
			this.startActivityForResult(selectIntent, 99);
			break;
		case R.id.layout_add_sf:
			SuifangItem sfItem = new SuifangItem();
			sfItem.setInfo("");
			sfItem.setTime("");
			// A blank row may be added only when the list is empty or its last row has both time
			// and info. For example, if the last row has time "1" but empty info, the toast
			// appears and nothing is added.
			int num = items.size();
			if (num > 0) {
				if (TextUtils.isEmpty(items.get(num - 1).getTime())
						|| TextUtils.isEmpty(items.get(num - 1).getInfo())) {
					ToastUtil.show(getApplicationContext(), "请完善内容后再行添加", 0);
					return;
				} else {
					items.add(sfItem);
				}
			} else {
				items.add(sfItem);
			}
			// Refresh, empty-view toggle and height refit always happen together after the list
			// changes. The row order is fixed by hand, so a skipped refit would leave the new row
			// clipped.
			adapter.notifyDataSetChanged();
			updateEmptyView();
			fitListViewHeight(listView);

			break;
		case R.id.layout_importsf_fromlibrary:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SelectTypeActivity.class);
			if (typesBean != null) {
				intent.putExtra("typesBean", this.typesBean);
			}
			// This flag makes the same SelectTypeActivity act as a plan importer. Request 98 then
			// expects a whole plan back instead of a type.
			intent.putExtra("ForImprot", true);
			this.startActivityForResult(intent, 98);
			break;
		case R.id.tv_comment_create:
			submitPlan();
			break;
		}
	}

	/**
	 * The checks run in this order: name, type, at least one entry, then every entry complete. The
	 * first failure shows its toast and returns before any request is made.
	 */
	private void submitPlan() {
		String planName = planNameEdit.getText().toString();
		if (TextUtils.isEmpty(planName)) {
			ToastUtil.show(getApplicationContext(), "请您先输入方案名称", 0);
			return;
		}
		if (typeId == 0) {
			ToastUtil.show(getApplicationContext(), "请您先选择类型", 0);
			return;
		}
		int length = items.size();
		String templcontent = "";
		if (items == null || length <= 0) {
			ToastUtil.show(getApplicationContext(), "请您至少填写一条随访方案", 0);
			return;
		}
		for (int i = 0; i < length; i++) {
			if (TextUtils.isEmpty(items.get(i).getTime())
					|| TextUtils.isEmpty(items.get(i).getInfo())) {
				ToastUtil.show(getApplicationContext(), "请您完善随访方案", 0);
				return;
			}
			// Each entry becomes time#info followed by a comma. For example, entries ("1","a") and
			// ("2","b") give "1#a,2#b,", with a trailing comma.
			String litemes = items.get(i).getTime() + '#'
					+ items.get(i).getInfo() + ',';
			templcontent += litemes;
		}

		ApiClient.createSuifangPlan(planName, typeId, templcontent,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String json = new String(arg2, "UTF-8");
							JSONObject obj = new JSONObject(json);
							if (obj.optBoolean("success")) {
								ToastUtil.show(getApplicationContext(),
										"已添加至我的随访列表", 0);
								sendBroadcast(new Intent("com.toRefrash.sf"));
								// RESULT_OK tells the caller a plan was created.
								CreateSuifangActivity.this.setResult(RESULT_OK);
								CreateSuifangActivity.this.finish();
							} else {
								ToastUtil.show(getApplicationContext(),
										obj.optString("msg"), 0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ToastUtil.show(getApplicationContext(), "提交失败，请稍后重试", 0);
					}
				});
	}

	/**
	 * Has no state of its own: count, items and edits all go through the activity's items field.
	 */
	class SuifangItemAdapter extends BaseAdapter {

		public SuifangItemAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View view, ViewGroup arg2) {
			final ViewHolder holder;
			View planeView;
			if (view == null) {
				holder = new ViewHolder();
				planeView = LayoutInflater.from(CreateSuifangActivity.this)
						.inflate(R.layout.item_createsf_list, null);
				holder.statusImage = (ImageView) planeView
						.findViewById(R.id.iv_createsf_status);
				holder.deleteText = (TextView) planeView
						.findViewById(R.id.iv_delete_sf);
				holder.firstLineCover = planeView
						.findViewById(R.id.view_white_for_firstline);
				holder.timeEdit = (EditText) planeView
						.findViewById(R.id.tv_createsf_time);
				holder.infoEdit = (EditText) planeView
						.findViewById(R.id.tv_createsf_info);
				holder.leftLine = planeView.findViewById(R.id.view_left_line);
				planeView.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
				planeView = view;
			}
			holder.position = arg0;
			
			final SuifangItem item = items.get(arg0);
			// The previous watchers must be detached before setText. Otherwise filling a recycled
			// row would fire the old watcher and copy this row's text into the item it was last
			// bound to.
			holder.timeEdit.removeTextChangedListener(holder.timeWatcher);
			holder.infoEdit.removeTextChangedListener(holder.infoWatcher);

			if (item.getTime() != null) {
				holder.timeEdit.setText(item.getTime());
			} else {
				holder.timeEdit.setText("");
			}
			if (item.getInfo() != null) {
				holder.infoEdit.setText(item.getInfo());
			} else {
				holder.infoEdit.setText("");
			}

			// The watcher captures this row's item and position and is kept in the holder so the
			// next bind can remove it.
			holder.timeEdit.addTextChangedListener(holder.timeWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					item.setTime(s.toString());
					items.set(arg0, item);
				}
			});

			holder.infoEdit.addTextChangedListener(holder.infoWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					item.setInfo(s.toString());
					items.set(arg0, item);
				}
			});

			// Only the first row gets the "new" icon and the visible cover view. All later rows
			// get the plain icon with the cover hidden.
			if (arg0 != 0) {
				holder.statusImage
						.setBackgroundResource(R.drawable.icon_createsf_p);
				holder.firstLineCover.setVisibility(View.GONE);
			} else {
				holder.statusImage
						.setBackgroundResource(R.drawable.icon_createsf_newp);
				holder.firstLineCover.setVisibility(View.VISIBLE);
			}

			holder.deleteText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by the position captured when the row was bound, then does the same
					// refresh, toggle and refit steps as adding a row.
					items.remove(arg0);
					adapter.notifyDataSetChanged();
					updateEmptyView();
					fitListViewHeight(listView);
				}
			});

			// Measuring with 0,0 (unspecified) gives the row's natural height. The left line is
			// then stretched to that height. The cast requires the line's parent to be a
			// RelativeLayout.
			planeView.measure(0, 0);
			int rowHeight = planeView.getMeasuredHeight();
			RelativeLayout.LayoutParams lineP = (RelativeLayout.LayoutParams) holder.leftLine
					.getLayoutParams();
			lineP.height = rowHeight;
			holder.leftLine.setLayoutParams(lineP);
			return planeView;
		}
	}

	/**
	 * For request 99, a missing "type" extra yields 0, which submitPlan treats as no type chosen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Results without an Intent are ignored.
		if (resultCode == RESULT_OK && intent != null && requestCode == 99) {
			String name = intent.getStringExtra("name");
			typeId = intent.getIntExtra("type", 0);
			typeText.setText(name);
		} else if (resultCode == RESULT_OK && intent != null && requestCode == 98) {
			planData = (SuifangPlanData) intent
					.getSerializableExtra("sfDatas_position");
			if (planData != null) {
				// If the imported plan is null, the current entries, name and type stay as they
				// are. Only the adapter refresh and height refit run.
				items = planData.getItems();
				planNameEdit.setText(planData.getName());
				typeText.setText(planData.getTypeName());
				typeId = planData.getTypeId();
			}
			adapter.notifyDataSetChanged();
			fitListViewHeight(listView);

		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Holds the row's watchers so that getView can detach them before binding new data.
	 */
	class ViewHolder {
		ImageView		statusImage;
		TextView		deleteText;
		View			firstLineCover;
		EditText		timeEdit;
		EditText		infoEdit;
		View			leftLine;
		int				position;
		TextWatcher		timeWatcher, infoWatcher;
	}

	private void updateEmptyView() {
		if (items.size() > 0)
			haveContentView.setVisibility(View.VISIBLE);
		else
			haveContentView.setVisibility(View.GONE);
	}

	/**
	 * Adds the measured height of every row plus one divider between each pair. For example, 3
	 * rows of 120 px with a 2 px divider give 360 + 2×2 = 364.
	 */
	public void fitListViewHeight(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int maxHeight = 0;
		int totalItems = listAdapter.getCount();

		for (int i = 0; i < totalItems; i++) {
			// Passing null for the recycled view makes the adapter inflate a fresh row for each
			// measurement. The visible rows are not touched.
			View itemview = listAdapter.getView(i, null, listView);

			itemview.measure(0, 0);
			maxHeight += itemview.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = maxHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		listView.setLayoutParams(params);
	}
}
