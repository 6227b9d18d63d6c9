/*
 * Shows a list of case categories passed in by the launching screen and lets each row be picked,
 * renamed or deleted. Tapping a row sends its id and name back to the caller through setResult and
 * finishes. Each row's delete and edit buttons call the server through NetUtil, then change the
 * shared mListCategory list in place and call notifyDataSetChanged so the adapter redraws. One
 * ProgressDialog, pd, is shown while a request runs and is dismissed once its reply is handled.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.model.CategoryModel;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;

public class GlFlListActivity extends Activity implements OnClickListener {
	private ProgressDialog pd;
	private LoadingView loading_view;
	private ListView mList;
	private MyAdapter mMyAdapter;
	private List<CategoryModel> mListCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gl_fl_list);

		// The caller must supply the list as a Serializable extra under "bl_type". The adapter
		// reads mListCategory directly and has no empty fallback.
		mListCategory = (List<CategoryModel>) getIntent().getSerializableExtra(
				"bl_type");
		initTitle();
		inintView();
	}

	private void inintView() {
		pd = new ProgressDialog(GlFlListActivity.this);
		pd.setMessage("请稍后...");
		loading_view = (LoadingView) findViewById(R.id.LoadingView);
		loading_view.setVisibility(View.GONE);
		mList = (ListView) findViewById(R.id.list);
		mMyAdapter = new MyAdapter();
		mList.setAdapter(mMyAdapter);
		mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("bc_list_item_id", mListCategory.get(position)
						.getId());
				intent.putExtra("bc_list_item_name", mListCategory
						.get(position).getName());
				// The caller receives result code 100 in onActivityResult, with the extras
				// bc_list_item_id and bc_list_item_name.
				GlFlListActivity.this.setResult(100, intent);
				GlFlListActivity.this.finish();
			}
		});

	}

	private void initTitle() {

		((TextView) findViewById(R.id.titlebar_centerview)).setText("分组管理");
		// Both title buttons only call finish, so leaving by either one sends no selected item
		// back.
		Button titlebar_rightview = (Button) findViewById(R.id.titlebar_rightview);
		titlebar_rightview.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		titlebar_rightview.setBackgroundResource(R.drawable.duihao);
		titlebar_rightview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		Button titlebar_leftview = (Button) findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setBackgroundResource(R.drawable.icon_back);
		titlebar_leftview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	/**
	 * Left empty; every click in this screen is handled by the anonymous listeners instead.
	 */
	@Override
	public void onClick(View v) {

	}

	class MyAdapter extends BaseAdapter {

		/**
		 * A single holder field is reassigned at the start of each getView call, so it refers to
		 * the current row only while that call runs.
		 */
		MyHolder holder = null;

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are inflated once and their views cached in the tag. A recycled row only gets
			// new text and new listeners.
			if (convertView == null) {
				holder = new MyHolder();
				convertView = LayoutInflater.from(GlFlListActivity.this)
						.inflate(R.layout.gl_fl_list_item, null);
				holder.editText = (EditText) convertView
						.findViewById(R.id.textView);
				holder.delete = (Button) convertView.findViewById(R.id.delete);
				holder.edit = (Button) convertView.findViewById(R.id.edit);

				convertView.setTag(holder);
			} else {
				holder = (MyHolder) convertView.getTag();
			}
			final CategoryModel categoryModel = mListCategory.get(position);
			holder.editText.setText(categoryModel.getName());

			// Listeners are replaced on every bind, so each one captures the categoryModel and
			// position of the row currently shown.
			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pd.show();
					NetUtil.set_CASE_DELCAT(categoryModel.getId(),
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									try {
										// The row is removed locally as soon as the HTTP request
										// succeeds, before the response code is read. A code other
										// than 1 only adds a toast with the server's message.
										mListCategory.remove(position);
										notifyDataSetChanged();
										String responseSting = new String(
												responseBody, "UTF-8");
										ResultModel mBean = ParserJson
												.ResultParser(responseSting);
										if (mBean.getCode() == 1) {
											pd.dismiss();
										} else {
											pd.dismiss();
											ToastUtil.makeText(
													GlFlListActivity.this,
													mBean.getMsg());
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									Toast.makeText(GlFlListActivity.this,
											"网络异常", 0).show();
									pd.dismiss();
								}
							});
				}
			});
			holder.edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(GlFlListActivity.this,
							R.style.Dialog);
					dialog.setContentView(R.layout.pop_view_date3);
					Window dialogWindow = dialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow
							.getAttributes();
					dialogWindow.setGravity(Gravity.CENTER);
					lp.x = 0;
					lp.y = 0;
					// The dialog window is sized in pixels, 900 by 500, and centered with no
					// offset.
					lp.width = 900;
					lp.height = 500;
					dialogWindow.setAttributes(lp);
					dialog.show();
					((TextView) dialog.findViewById(R.id.text_mid))
							.setText("编辑分组");
					TextView calcel = (TextView) dialog.getWindow().findViewById(
							R.id.calcel);
					calcel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView ok = (TextView) dialog.getWindow().findViewById(
							R.id.ok);
					final EditText fl = (EditText) dialog.getWindow()
							.findViewById(R.id.newFz_Et);
					fl.setText(categoryModel.getName());
					// Places the cursor after the current name, so typing appends to it.
					fl.setSelection(categoryModel.getName().length());
					ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog closes before validation, so an empty name ends with a
							// toast only and no request is sent.
							dialog.dismiss();
							final String str = fl.getText().toString();
							if (TextUtils.isEmpty(str)) {
								ToastUtil
										.makeText(GlFlListActivity.this, "请输入要修改的名字");
							} else {
								pd.show();
								NetUtil.set_CASE_EDITCAT(categoryModel.getId(),
										str, new AsyncHttpResponseHandler() {

											@Override
											public void onSuccess(
													int statusCode,
													Header[] headers,
													byte[] responseBody) {
												try {
													// The same categoryModel instance is renamed and
													// written back at its captured position once HTTP
													// succeeds, whatever the response code is.
													categoryModel.setName(str);
													mListCategory.set(position,
															categoryModel);
													notifyDataSetChanged();
													String responseSting = new String(
															responseBody,
															"UTF-8");
													ResultModel mBean = ParserJson
															.ResultParser(responseSting);
													if (mBean.getCode() == 1) {
														pd.dismiss();
													} else {
														pd.dismiss();
														ToastUtil
																.makeText(
																		GlFlListActivity.this,
																		mBean.getMsg());
													}
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onFailure(
													int statusCode,
													Header[] headers,
													byte[] responseBody,
													Throwable error) {
												// On network failure the list is left unchanged, so
												// the row keeps its old name.
												Toast.makeText(
														GlFlListActivity.this,
														"网络异常", 0).show();
												pd.dismiss();
											}
										});
							}
						}
					});
				}
			});

			return convertView;
		}

		/**
		 * Caches one row's name field and its two buttons, so getView avoids repeated findViewById
		 * calls.
		 */
		class MyHolder {
			EditText editText;
			Button delete;
			Button edit;

		}

	}

}
