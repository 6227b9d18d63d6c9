/*
 * Shows one normal-value page in a WebView and titles the screen with the Name extra. It loads
 * Constant.SERVER_HOST followed by the URI extra, so callers pass the item's weburl as a path on
 * that host.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.elroro.ophthalmology.utils.Constant;
import com.visionly.doctor.R;

/**
 * 
* @ClassName: EyeUseUseNormalValueDetailsWebActivity 
* @Description: 眼科常用正常值详细
*
 */
public class EyeUseUseNormalValueDetailsWebActivity extends Activity implements OnClickListener{
	private String mWebUri;
	private String mName;
	private WebView mWebView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eye_use_drugs_wab);
		// A missing URI extra is null, and string concatenation then appends the text "null" to
		// the host.
		mWebUri = getIntent().getStringExtra("URI");
		mName = getIntent().getStringExtra("Name");
		// Runs after mName is read, because the title is set from it.
		initTitle();
		mWebView =(WebView)findViewById(R.id.webView);
		mWebView.loadUrl(Constant.SERVER_HOST+ mWebUri);
	}
	
	private void initTitle(){
		TextView titlebar_centerview =(TextView)findViewById(R.id.titlebar_centerview);
		titlebar_centerview.setText(mName);
		Button titlebar_rightview =(Button)findViewById(R.id.titlebar_rightview);
		// Hides the title bar's right-hand button, since this page has no search.
		titlebar_rightview.setVisibility(View.GONE);
		Button titlebar_leftview =(Button)findViewById(R.id.titlebar_leftview);
		titlebar_leftview.setBackgroundResource(R.drawable.icon_back);
		titlebar_leftview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}

}
