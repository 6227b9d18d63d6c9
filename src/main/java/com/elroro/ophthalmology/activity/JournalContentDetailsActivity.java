/*
 * Loads one journal article, chosen by the "id" intent extra, and shows its title, journal name,
 * release date and web page. mBean stays null until the detail response parses. The share button
 * and the body click handler check for null and do nothing until then. The favourite button reads
 * mBean's if_favorite and favorite_id fields, and those fields change only after the server
 * confirms an add or cancel. refavoritesView then redraws the favourite icon from those fields.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.JournalDetailsBean;
import com.elroro.ophthalmology.dialog.DialogEdit;
import com.elroro.ophthalmology.model.ResultModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ShareUtils;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class JournalContentDetailsActivity extends BaseUserActivity implements View.OnClickListener{
	
	private TitleBar mBar;
	private TextView download;
	/**
	 * Defaults to -1 when the extra is missing. The value is sent unchanged in the detail request
	 * and the add-favourite request.
	 */
	private int id;
	private TextView tv_name,tv_info,tv_time,to_webview;
	/**
	 * Replaced by each detail load and changed in place by the favourite callbacks.
	 * refavoritesView reads its state from here.
	 */
	private JournalDetailsBean mBean;
	private WebView webview;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_journal_content_details);
		id=getIntent().getIntExtra("id", -1);
		setTitle();
		initView();
		getDate();
	}
	private void setTitle(){
		mBar=(TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("详情");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right slot is the share button. The icon of the right_0 slot, the favourite toggle,
		// is set later by refavoritesView once the detail has loaded.
		mBar.setRigtBackground(R.drawable.ic_add_share);
		mBar.setRight_0OnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A flag of 0 means the article is not yet a favourite, so it is added with type 3
				// and this article's id. Any other value cancels by the favourite_id stored
				// earlier.
				if (mBean.getIf_favorite()==0) {
					addFavorites(3, id);
				}else{
					cancelFavorites(mBean.getFavorite_id());
				}
			}
		});
		
		mBar.setRightOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBean == null) {
					return;
				}
				// Shares the article title together with the absolute page URL, built as
				// Constant.SERVER_HOST followed by weburl.
				ShareUtils.getInstance(JournalContentDetailsActivity.this).
				showShare(JournalContentDetailsActivity.this, 
						mBean.getTitle(), 
						Constant.SERVER_HOST+mBean.getWeburl());
			}
		});
	}
	
	@Override
	public void addFavorites(int type_id, int goods_id) {
		NetUtil.Set_FAVORITES(type_id, goods_id, new AsyncHttpResponseHandler(){
			public void onSuccess(int arg0, Header[] h, byte[] arg1) {
				try {
					String responseSting=new String(arg1,"UTF-8");
					System.out.println("responseSting-->"+responseSting);
					ResultModel mResultModel = ParserJson.ResultParser(responseSting);
					if (mResultModel.getCode()==1) {
						mBean.setFavorite_id(mResultModel.getFavorite_id());
						mBean.setIf_favorite(1);
						ToastUtil.makeText(JournalContentDetailsActivity.this, "收藏成功");
						refavoritesView();
					}else{
						ToastUtil.makeText(JournalContentDetailsActivity.this, mResultModel.getMsg());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			};
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtil.makeText(JournalContentDetailsActivity.this, "收藏失败");
			};
		});
	}
	
	@Override
	public void cancelFavorites(final int favorite_id) {
		NetUtil.Calnel_FAVORITES(favorite_id, new AsyncHttpResponseHandler(){
			public void onSuccess(int arg0, Header[] h, byte[] arg1) {
				try {
					String responseSting=new String(arg1,"UTF-8");
					ResultModel mResultModel = ParserJson.ResultParser(responseSting);
					if (mResultModel.getCode()==1) {
						mBean.setFavorite_id(0);
						mBean.setIf_favorite(0);
						ToastUtil.makeText(JournalContentDetailsActivity.this, "取消收藏");
						refavoritesView();
					}else{
						ToastUtil.makeText(JournalContentDetailsActivity.this, mResultModel.getMsg());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			};
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtil.makeText(JournalContentDetailsActivity.this, "取消收藏失败");
			};
		});
	}
	
	@Override
	public void refavoritesView() {
		if (mBean.getIf_favorite()==0) {
			mBar.setRigt_0Background(R.drawable.ic_add_fa);
		}else{
			mBar.setRigt_0Background(R.drawable.ic_cancel_fa);
		}
	}
	private void initView(){
		webview=(WebView) findViewById(R.id.webview);
		download=(TextView) findViewById(R.id.download);
		tv_name =(TextView) findViewById(R.id.tv_name);
		tv_info =(TextView) findViewById(R.id.tv_info);
		tv_time =(TextView) findViewById(R.id.tv_time);
		to_webview=(TextView) findViewById(R.id.to_webview);
		download=(TextView) findViewById(R.id.download);
		// Both body buttons are routed to this activity's onClick, which chooses the action by
		// view id.
		download.setOnClickListener(this);
		to_webview.setOnClickListener(this);
	}
	
	/**
	 * Shows the loading view, then fetches the detail for id. The loading view is hidden on
	 * success and switched to its error state on failure.
	 */
	public void getDate(){
		setWaitVisble();
		NetUtil.get_MAGAZINE_DETAIL(id, new AsyncHttpResponseHandler(){
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				setWaitGone();
				try {
					String responseSting=new String(arg2, "UTF-8");
					Log.e(responseSting, responseSting);
					mBean = ParserJson.JournalDetailsBeanParser(responseSting);
					// If parsing yields null, the WebView and text views stay empty and the
					// favourite icon is never set.
					if (mBean!=null) {
						System.out.println("期刊详情页--"+Constant.SERVER_HOST+mBean.getWeburl());
						webview.loadUrl(Constant.SERVER_HOST+mBean.getWeburl());
						refavoritesView();
						tv_name.setText(mBean.getTitle());
						tv_info.setText(mBean.getMagazine_name());
						tv_time.setText(mBean.getRelease_date());
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			};
			
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				SetNetError();
			};
		});
	}
	
	private void SetNetError(){
		((LoadingView) this.findViewById(R.id.LoadingView)).SetNetErro();
	}
	
	private void setWaitVisble() {
		((LoadingView) this.findViewById(R.id.LoadingView)).setVisibility(View.VISIBLE);
	}
	
	private void setWaitGone() {
		((LoadingView) this.findViewById(R.id.LoadingView)).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks that arrive before the detail has loaded are ignored.
		if (mBean == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.download:
			// The download dialog receives the absolute page URL, built the same way as the
			// WebView address.
			DialogEdit mEdit=new DialogEdit(JournalContentDetailsActivity.this,Constant.SERVER_HOST+mBean.getWeburl()) {
				private void onClickCancel() {
					dismiss();
				}
			};
			mEdit.show();
			
			break;
		case R.id.to_webview:
			// A non-empty original link opens WebADActivity with the link in the "url" extra. An
			// empty one only shows a toast.
			if (!TextUtils.isEmpty(mBean.getOrigin_url())) {
				Intent intent=new Intent();
				intent.setClass(JournalContentDetailsActivity.this, WebADActivity.class);
				intent.putExtra("url",mBean.getOrigin_url());
				startActivity(intent);
			}else {
				ToastUtil.makeText(JournalContentDetailsActivity.this, "原文连接数据！");
			}
			break;
		default:
			break;
		}	
	}

}
