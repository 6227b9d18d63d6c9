/*
 * Shows the user's case categories from the server in a list and lets them search cases, add a
 * category or start a new case. initData loads categories into mListCategory, which MyAdapter
 * reads directly. A successful search swaps the ListView adapter for an MrListAdapter over
 * mSearchCaseList and sets mIsSearchActivity. That flag decides what an item tap opens and what
 * Back does. onResume, Back in search mode, or clearing the search field put the category adapter
 * back. Categories go to other screens as "id#name" strings.
 */
package com.elroro.ophthalmology.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.adapter.MrListAdapter;
import com.elroro.ophthalmology.model.CaseListModel;
import com.elroro.ophthalmology.model.CategoryModel;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyMrFolderActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout container;
	private LoadingView loading_view;
	private EditText mSer_TV;
	private Button mSearchButton;
	private ProgressDialog pd;
	private ListView mList;
	private MyAdapter mMyAdapter;
	/**
	 * Replaced as a whole by initData on success. MyAdapter reads this field on each call, so the
	 * new list shows once notifyDataSetChanged runs.
	 */
	private List<CategoryModel> mListCategory = new ArrayList<CategoryModel>();
	/**
	 * Filled only by a successful search; row positions index into it only while mIsSearchActivity
	 * is true.
	 */
	private List<CaseListModel> mSearchCaseList = new ArrayList<CaseListModel>();// 搜索结果
	private Button mNewFl;
	private Button mNewBl;
	private LinearLayout bottom_ly;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_mr_folder);
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		// Categories are reloaded on every resume, so counts and categories changed on other
		// screens show on return. The steps after it also leave search mode, and clearing the text
		// fires the watcher that does the same.
		initData();
		mSer_TV.setText("");
		mIsSearchActivity = false;
		bottom_ly.setVisibility(View.VISIBLE);
		mList.setAdapter(mMyAdapter);
		super.onResume();
	}

	private void initData() {
		// Hides the list behind the loading view until a response arrives. Success calls
		// setWaitGone; failure calls SetNetError, which keeps the list hidden and shows the error
		// state.
		setWaitVisble();
		NetUtil.get_CASE_CATEGOTY(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					setWaitGone();
					String responseSting = new String(responseBody, "UTF-8");
					ResultModel re = ParserJson.ResultParser(responseSting);
					// Going by the branches, a null ResultModel means the body is the category
					// payload, and a non-null one carries a message that is shown as a toast.
					if (re == null) {
						mListCategory = ParserJson.categoryModelParser(responseSting);
						mMyAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MyMrFolderActivity.this, re.getMsg(), Toast.LENGTH_SHORT).show();
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyMrFolderActivity.this.SetNetError();

			}
		});
	}

	/**
	 * Leaves the list hidden and switches the loading view to its network-error display.
	 */
	private void SetNetError() {
		this.mList.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);
		loading_view.SetNetErro();
	}

	private void setWaitVisble() {// 等待
		this.mList.setVisibility(View.GONE);
		loading_view.setVisibility(View.VISIBLE);

	}

	private void setWaitGone() {
		loading_view.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);

	}

	private void initTitle() {
		TextView textView = (TextView) findViewById(R.id.titlebar_centerview);
		textView.setText("我的病历夹");

		Button titlebar_rightview = (Button) findViewById(R.id.titlebar_rightview);
		titlebar_rightview.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		titlebar_rightview.setText("管理");
		titlebar_rightview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent=new Intent(MyMrFolderActivity.this, GlFlListActivity.class);
				 // The cast only compiles the call; the list object held at click time must really
				 // be Serializable for the extra to be written.
				 intent.putExtra("bl_type", (Serializable)mListCategory);
				 startActivity(intent);
			}
		});

		Button titlebar_leftview = (Button) findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setBackgroundResource(R.drawable.icon_menu);
		titlebar_leftview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMrFolderActivity.this, MainActivity.class);
				MyMrFolderActivity.this.startActivity(intent);
				// Finishing after starting MainActivity keeps this screen off the back stack.
				MyMrFolderActivity.this.finish();
			}
		});
	}

	private void initView() {
		pd = new ProgressDialog(this);
		pd.setMessage("请稍后...");

		bottom_ly = (LinearLayout) findViewById(R.id.bottom_ly);
		mSer_TV = (EditText) findViewById(R.id.search_et);
		loading_view = (LoadingView) this.findViewById(R.id.LoadingView);
		container = (RelativeLayout) this.findViewById(R.id.container);
		mList = (ListView) this.findViewById(R.id.list);
		mMyAdapter = new MyAdapter();
		mList.setAdapter(mMyAdapter);

		mNewFl = (Button) findViewById(R.id.newFl);
		mNewBl = (Button) findViewById(R.id.newBl);
		mNewFl.setOnClickListener(this);
		mNewBl.setOnClickListener(this);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position refers to whichever list backs the current adapter, so this flag
				// must match the adapter that is set or the wrong list gets indexed.
				if (!mIsSearchActivity) {
					Intent intent = new Intent(MyMrFolderActivity.this, MrListActivity.class);
					intent.putExtra("id_new", mListCategory.get(position).getId());
					ArrayList<String> list= new ArrayList<String>();
					for(int i=0; i< mListCategory.size(); i++){
						// Each category is packed as id, '#', name; for example, id 3 and name
						// "Retina" give "3#Retina".
						list.add(mListCategory.get(i).getId()+"#"+mListCategory.get(i).getName());
					}
					intent.putStringArrayListExtra("bl_type", list);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyMrFolderActivity.this, MrDetailsActivity.class);
					intent.putExtra("case_id", mSearchCaseList.get(position).getId());
					startActivity(intent);
				}

			}
		});
		mSearchButton = (Button) findViewById(R.id.search_button);
		mSearchButton.setOnClickListener(this);

		mSer_TV.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field ends search mode and restores the category list and the bottom
				// buttons. onResume and the Back handler clear the text, which also lands here.
				if (s.toString().equals("")) {
					mList.setAdapter(mMyAdapter);
					mIsSearchActivity = false;
					bottom_ly.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * True only while search results are shown. It is set by a successful search and cleared by
	 * onResume, by an empty search field and by Back.
	 */
	private boolean mIsSearchActivity = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In search mode, Back returns to the category list instead of leaving the screen. The
		// setText("") call also fires afterTextChanged, which shows bottom_ly again.
		if (keyCode == KeyEvent.KEYCODE_BACK && mIsSearchActivity) {
			mList.setAdapter(mMyAdapter);
			mIsSearchActivity = false;
			mSer_TV.setText("");
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.newFl) {
			// A centred dialog with a fixed size of 900 by 500 pixels for naming a new category.
			final Dialog dialog = new Dialog(this, R.style.Dialog);
			dialog.setContentView(R.layout.pop_view_date3);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.x = 0;
			lp.y = 0;
			lp.width = 900;
			lp.height = 500;
			dialogWindow.setAttributes(lp);
			dialog.show();

			TextView calcel = (TextView) (dialog.getWindow()).findViewById(R.id.calcel);
			calcel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			TextView ok = (TextView) (dialog.getWindow()).findViewById(R.id.ok);
			final EditText fl = (EditText) dialog.getWindow().findViewById(R.id.newFz_Et);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the name is checked, so an empty name shows a toast
					// and the user must open the dialog again.
					dialog.dismiss();
					String str = fl.getText().toString();
					if (TextUtils.isEmpty(str)) {
						ToastUtil.makeText(MyMrFolderActivity.this, "请输入分类的名字");
					} else {
						pd.setMessage("请稍后...");
						pd.show();
						NetUtil.set_CASE_COURSECAT(str, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								try {
									String responseSting = new String(responseBody, "UTF-8");
									ResultModel mBean = ParserJson.ResultParser(responseSting);
									// A code of 1 means the category was created; initData then
									// reloads the list so the new category appears.
									if (mBean.getCode() == 1) {
										pd.dismiss();
										initData();
									} else {
										pd.dismiss();
										ToastUtil.makeText(MyMrFolderActivity.this, mBean.getMsg());
									}

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
								pd.dismiss();
								Toast.makeText(MyMrFolderActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		} else if (v.getId() == R.id.newBl) {
			Intent intent = new Intent(this, NewMrActivity.class);
			ArrayList<String> list= new ArrayList<String>();
			// Uses the same "id#name" packing as the item-click path.
			for(int i=0; i< mListCategory.size(); i++){
				list.add(mListCategory.get(i).getId()+"#"+mListCategory.get(i).getName());
			}
			intent.putStringArrayListExtra("bl_type", list);
			startActivity(intent);

		} else if (v.getId() == R.id.search_button) {
			String str = mSer_TV.getText().toString();
			if (!TextUtils.isEmpty(str)) {
				pd.setMessage("正在搜索...");
				pd.show();
				NetUtil.get_SEARCH_CASE_LIST(str, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							pd.dismiss();
							String responseSting = new String(responseBody, "UTF-8");
							System.out.println("responseSting------>" + responseSting);
							// The results get a fresh MrListAdapter in place of MyAdapter, and the
							// new-folder and new-case buttons are hidden until search mode ends.
							mSearchCaseList = ParserJson.caseListModelParser(responseSting);
							MrListAdapter adpter = new MrListAdapter(MyMrFolderActivity.this, mSearchCaseList);
							mList.setAdapter(adpter);
							mIsSearchActivity = true;
							bottom_ly.setVisibility(View.GONE);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						pd.dismiss();
						ToastUtil.makeText(MyMrFolderActivity.this, "请输入搜索关键字");
					}
				});
			} else {
				ToastUtil.makeText(this, "请输入搜索关键字");
			}

		}
	}

	/**
	 * Renders each category as its name followed by its case count in brackets.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListCategory.size();
		}

		@Override
		public Object getItem(int position) {
			return mListCategory.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; callers use the position to index the lists.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyHolder holder;
			// Rows are inflated once and then reused, with the TextView cached in the tag.
			if (convertView == null) {
				holder = new MyHolder();
				convertView = LayoutInflater.from(MyMrFolderActivity.this).inflate(R.layout.category_list_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			// For name "Retina" and num 12 the text is "Retina [12]", and the blue span set below
			// covers the bracketed count.
			holder.tv.setText(mListCategory.get(position).getName() + " [" + mListCategory.get(position).getNum() + "]");
			String str = holder.tv.getText().toString();
			SpannableStringBuilder builder = new SpannableStringBuilder(str);
			// 设置蓝色部分
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(MyMrFolderActivity.this.getResources().getColor(R.color.text_color_lan));
			// Colours from the last '[' through the last ']', e.g. "Retina [12]" gives span 7 to 11,
			// covering "[12]".
			builder.setSpan(blueSpan, str.lastIndexOf("["), str.lastIndexOf("]") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv.setText(builder);
			return convertView;
		}

		class MyHolder {
			TextView tv;
		}
	}
}
