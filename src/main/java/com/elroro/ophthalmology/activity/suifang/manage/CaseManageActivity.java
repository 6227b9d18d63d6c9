/*
 * Shows the server's case categories in a list, searches cases by keyword, and swaps the one
 * ListView between a category adapter and a search-result adapter, with the searching flag
 * tracking which one is shown. Intent extras read in onCreate (linked flag, openId, patientInfo)
 * choose the category endpoint, the visibility of the add-new-case view and the extras passed on.
 * Each onResume reloads categories and resets the search. Tapping a category starts the case list
 * with request code 100 and the add view starts the new-case screen with 99; an OK result from
 * either finishes this activity with OK.
 */
package com.elroro.ophthalmology.activity.suifang.manage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.MrDetailsActivity;
import com.elroro.ophthalmology.activity.MrListActivity;
import com.elroro.ophthalmology.activity.MyMrFolderActivity;
import com.elroro.ophthalmology.activity.NewMrActivity;
import com.elroro.ophthalmology.model.CaseListModel;
import com.elroro.ophthalmology.model.CategoryModel;
import com.elroro.ophthalmology.view.LoadingView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.PatientInfo;
import unnamed.CaseListAdapter;
import unnamed.ApiClient;
import unnamed.JsonParser;
import unnamed.ToastUtil;

/**
 * Implements OnClickListener so the onClick method at the end handles the add-new-case view
 * registered in setupList.
 */
public class CaseManageActivity extends BaseUserActivity implements OnClickListener{
	private ImageView leftButton;
	private ImageView toFolderButton;
	private TextView searchButton;
	private EditText searchEdit;
	private ImageView clearButton;//清空edittext文本
	
	/**
	 * True while the list shows search results instead of categories; item clicks, the back key
	 * and emptying the search text all read or reset it to pick the adapter and the data list.
	 */
	private boolean searching = false;
	private ListView listView;
	private LoadingView loadingView;
	private RelativeLayout container;
	
	/**
	 * Stays null until the first non-empty load and is then replaced as a whole by each later one,
	 * so getCount and the add-new-case click guard against null.
	 */
	private List<CategoryModel> categories;
	private CategoryAdapter categoryAdapter;
	
	private LinearLayout bottomLayout;
	
	/**
	 * Holds the latest search results; in search mode item positions index into this list.
	 */
	private List<CaseListModel> caseList = new ArrayList<CaseListModel>();
	private ProgressDialog progressDialog;
	
	/**
	 * Taken from the intent extra; it picks the linked-categories endpoint, shows the add-new-case
	 * view and forwards openId to the case list instead of the one-case flag.
	 */
	private boolean linkedToCase;
	private String openId;
	private PatientInfo patientInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_case_manage);
		linkedToCase = getIntent().getBooleanExtra("guanlianbingli", false);
		openId = getIntent().getStringExtra("openId");
		patientInfo = (PatientInfo) getIntent().getSerializableExtra("patientInfo");
		// initViews runs before setupList, but progressDialog is only created in setupList, so the
		// search handlers depend on both having run before any click.
		initViews();
		setupList();
	}
	
	@Override
	public void onResume() {
		// Reloads categories every time the screen comes back to the front and clears the search,
		// so returning from another screen always shows the category list.
		loadCategories();
		searchEdit.setText("");
		clearButton.setVisibility(View.GONE);
		searching=false;
		listView.setAdapter(categoryAdapter);
		super.onResume();
	}
	
	/**
	 * The two endpoints answer in different shapes: the linked one returns a bare JSON array with
	 * counts in "num", the other wraps the array as "data" beside "success" and "msg" with counts
	 * in "count"; both are mapped into new CategoryModel objects.
	 */
	private void loadCategories() {
		this.showLoading();
		if(linkedToCase){
			ApiClient.getLinkedCategories(
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int paramInt,
								Header[] paramArrayOfHeader, byte[] paramArrayOfByte) {
							try{
								// Content is shown before parsing, so a malformed response leaves
								// the earlier list, or an empty one, on screen and only logs the
								// exception.
								showContent();
								String response = new String(paramArrayOfByte, "UTF-8");//数组转字符串
								JSONArray array = new JSONArray(response);
								int size = array.length();//类型数量
								// An empty array keeps the earlier categories and skips the
								// adapter refresh.
								if(size>0){//往categories中加类型
									categories = new ArrayList<CategoryModel>();
									for(int i=0;i<size;i++){
										JSONObject obj = array.optJSONObject(i);//存储类型数据的obj，索引i对应与categories中的type
										
										CategoryModel bean = new CategoryModel();
										bean.setId(obj.optInt("id"));
										bean.setName(obj.optString("name"));
										bean.setNum(obj.optInt("num"));
										categories.add(bean);
									}
									categoryAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(int paramInt, Header[] paramArrayOfHeader,
								byte[] paramArrayOfByte, Throwable paramThrowable) {
							showFailed();
						}
					});
		}else{
			ApiClient.getCategories(
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int paramInt,
								Header[] paramArrayOfHeader, byte[] paramArrayOfByte) {
							try{
								showContent();
								String response = new String(paramArrayOfByte, "UTF-8");
								JSONObject res = new JSONObject(response);
								boolean success = res.optBoolean("success");
								if(success){
									JSONArray array = res.optJSONArray("data");
									// A missing "data" array counts as size 0, and the adapter is
									// still notified so it redraws whatever categories already
									// holds.
									int size = array == null ? 0 : array.length();//类型数量
									if(array!=null && size>0){//往categories中加类型
										categories = new ArrayList<CategoryModel>();
										for(int i=0;i<size;i++){
											JSONObject obj = array.optJSONObject(i);//存储类型数据的obj，索引i对应与categories中的type
											
											CategoryModel bean = new CategoryModel();
											bean.setId(obj.optInt("id"));
											bean.setName(obj.optString("name"));
											bean.setNum(obj.optInt("count"));
											categories.add(bean);
										}
									}
									categoryAdapter.notifyDataSetChanged();
								}else{
									// When "success" is false the server's "msg" is shown and the
									// list is left as it was.
									ToastUtil.show(CaseManageActivity.this.getApplicationContext(), res.optString("msg"), Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(int paramInt, Header[] paramArrayOfHeader,
								byte[] paramArrayOfByte, Throwable paramThrowable) {
							showFailed();
						}
					});
		}
	}
	/**
	 * Hides the list and puts the loading view into its network-error state.
	 */
	private void showFailed(){
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.SetNetErro();
	}
	private void showLoading(){
		listView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}
	private void showContent(){
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	
	private void initViews(){
		 leftButton=(ImageView)findViewById(R.id.titlesearch_left);
		 clearButton=(ImageView)findViewById(R.id.titlesearch_del);
		 searchEdit=(EditText)findViewById(R.id.titlesearch_center);
		 searchButton=(TextView)findViewById(R.id.titlesearch_right);
		leftButton.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				CaseManageActivity.this.finish();
			}
		});
		searchEdit.setHint("名字/日期/诊断/病历号");
		searchEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// The confirm label and the clear icon appear only while there is text; with empty
				// text the label is blank and not focusable.
				if(s.length()>0){
					searchButton.setText("确定");
					clearButton.setVisibility(View.VISIBLE);
					searchButton.setFocusable(true);
	            }else{
	            	searchButton.setText("");
		            clearButton.setVisibility(View.GONE);
		            searchButton.setFocusable(false);
	            }
				// Emptying the text, whether by typing, the clear icon, onResume or the back key,
				// puts the category adapter back and leaves search mode.
				if(s.toString().equals("")){
					listView.setAdapter(categoryAdapter);
					searching=false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String key = searchEdit.getText().toString();
				// An empty key never reaches the server; a toast asks for a keyword instead.
				if(!TextUtils.isEmpty(key)){
					progressDialog.setMessage("正在搜索...");
					progressDialog.show();
					ApiClient.searchCases(key, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(int paramInt, Header[] paramArrayOfHeader,
								byte[] paramArrayOfByte) {
							try {
								progressDialog.dismiss();
								String response = new String(paramArrayOfByte, "UTF-8");
								// Results replace caseList and get a new adapter; searching is set
								// only after the bytes decode, so item clicks switch to the
								// details screen only once results are shown.
								caseList = JsonParser.parseCaseList(response);
								CaseListAdapter suiFanAdapter = new CaseListAdapter(CaseManageActivity.this, 1, caseList , null);
								listView.setAdapter(suiFanAdapter);
								searching=true;
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int paramInt,
								Header[] paramArrayOfHeader,
								byte[] paramArrayOfByte,
								Throwable paramThrowable) {
							progressDialog.dismiss();
							ToastUtil.show(CaseManageActivity.this, "请输入搜索关键字");
						}
					});
				}else{
					ToastUtil.show(CaseManageActivity.this, "请输入搜索关键字");
				}
			}
		});
		
		toFolderButton = (ImageView) findViewById(R.id.bt_to_blj);
		toFolderButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseManageActivity.this, MyMrFolderActivity.class);
				startActivity(intent);
			}
		});
		clearButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				clearButton.setVisibility(View.GONE);
				// Setting empty text fires afterTextChanged, which restores the category adapter.
				searchEdit.setText("");
			}
		});
	}
	
	private void setupList(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_ly);
		bottomLayout.setVisibility(View.GONE);
		
		TextView tv_add_newcase = (TextView) findViewById(R.id.tv_add_newcase);
		tv_add_newcase.setVisibility(View.VISIBLE);
		// The add-new-case view is shown only in linked mode.
		if(linkedToCase){
			tv_add_newcase.setVisibility(View.VISIBLE);
		}else{
			tv_add_newcase.setVisibility(View.GONE);
		}
		tv_add_newcase.setOnClickListener(this);
		
		loadingView = (LoadingView) findViewById(R.id.LoadingView);
		container = (RelativeLayout) findViewById(R.id.container);
		
		listView = (ListView)findViewById(R.id.list);
		categoryAdapter = new CategoryAdapter();
		listView.setAdapter(categoryAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks route by mode: a category opens MrListActivity for result 100 with that
				// category's id, a search result opens MrDetailsActivity with the case id.
				if(!searching){
					Intent intent = new Intent(CaseManageActivity.this,MrListActivity.class);
					intent.putExtra("id_new", categories.get(position).getId());
					if(!linkedToCase){
						intent.putExtra("fromCaseManage_one", true);
					}else{
						intent.putExtra("openId", openId);
					}
					intent.putExtra("fromCaseManage", true);
					// Every category is encoded as id and name joined by "#", for example id 3 and
					// name "Retina" give "3#Retina", so the next screen receives the full type
					// list, not just the tapped one.
					ArrayList<String> blType = new ArrayList<String>();
					for(int i=0;i<categories.size();i++){
						blType.add(categories.get(i).getId()+"#"+categories.get(i).getName());
					}
					intent.putStringArrayListExtra("bl_type", blType);//载入类别
					startActivityForResult(intent, 100);
				}else{
					Intent intent = new Intent(CaseManageActivity.this, MrDetailsActivity.class);
					intent.putExtra("case_id", caseList.get(position).getId());
					intent.putExtra("fromCaseManage", true);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While search results are shown, back returns to the category list and consumes the key;
		// otherwise the default handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK && searching){
			listView.setAdapter(categoryAdapter);
			searching=false;
			searchEdit.setText("");
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	class CategoryAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Reports zero rows before the first successful load, so the list can be set up with
			// this adapter before categories exists.
			if(categories!=null) {
				return categories.size();
			} else {
				return 0;
			}
		}
		
		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CaseManageActivity.this).inflate(R.layout.category_list_item,null);
				holder.titleView = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row text is the name followed by the count in brackets, for example "Dry eye
			// [12]".
			holder.titleView.setText(categories.get(position).getName() + " [" + categories.get(position).getNum() + "]");
			String letter=holder.titleView.getText().toString();
			// colour the "[count]" part
			SpannableStringBuilder style=new SpannableStringBuilder(letter);
			// Colours the span from the last '[' up to and including the last ']': in "Dry eye
			// [12]" that is indices 8 to 12, covering "[12]"; using the last brackets keeps any
			// bracket inside the name uncoloured.
			style.setSpan(new ForegroundColorSpan(CaseManageActivity.this.getResources().getColor(R.color.text_color_lan)),letter.lastIndexOf("["),letter.lastIndexOf("]")+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.titleView.setText(style);
			return convertView;
		}

		class ViewHolder{
			TextView titleView;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Runs the same search flow as the search label's own listener, keyed on a different view
		// id.
		if(v.getId()==R.id.search_button){
			String key = searchEdit.getText().toString();
			if(!TextUtils.isEmpty(key)){
				progressDialog.setMessage("正在搜索...");
				progressDialog.show();
				ApiClient.searchCases(key, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int paramInt, Header[] paramArrayOfHeader,
							byte[] paramArrayOfByte) {
						try {
							progressDialog.dismiss();
							String response = new String(paramArrayOfByte, "UTF-8");
							caseList = JsonParser.parseCaseList(response);
							CaseListAdapter suiFanAdapter = new CaseListAdapter(CaseManageActivity.this, 1, caseList , null);
							listView.setAdapter(suiFanAdapter);
							searching=true;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int paramInt,
							Header[] paramArrayOfHeader,
							byte[] paramArrayOfByte,
							Throwable paramThrowable) {
						progressDialog.dismiss();
						ToastUtil.show(CaseManageActivity.this, "请输入搜索关键字");
					}
				});
			}else{
				ToastUtil.show(CaseManageActivity.this, "请输入搜索关键字");
			}
		}else if(v.getId()==R.id.tv_add_newcase){
			// Opens the new-case screen with the patient, openId and category list, expecting a
			// result under request code 99.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), NewMrActivity.class);
			intent.putExtra("patientInfo", patientInfo);
			intent.putExtra("openId", openId);
			//构造“病历类型”的List数据
			ArrayList<String> blType = new ArrayList<String>();
			//把病历种类数据传递到下一层
			if(categories!=null){
				for(int i=0;i<categories.size();i++){
					blType.add(categories.get(i).getId()+"#"+categories.get(i).getName());
				}
			}
			intent.putStringArrayListExtra("bl_type", blType);
			startActivityForResult(intent, 99);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the case list (100) or the new-case screen (99) is passed up by
		// finishing with OK; any other result leaves this screen open.
		if (resultCode == RESULT_OK && requestCode==100) {
			setResult(RESULT_OK);
			finish();
		}else if(resultCode == RESULT_OK && requestCode==99){
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
