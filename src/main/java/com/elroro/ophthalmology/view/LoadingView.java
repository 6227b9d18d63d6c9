/*
 * A RelativeLayout that switches between a progress state and a network-error state. Its child
 * views are found by id only when inflation finishes, so both setters must be called after that.
 * The retry view is hidden in both states.
 */
package com.elroro.ophthalmology.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.visionly.doctor.R;

public class LoadingView extends RelativeLayout {
	private ProgressBar mprogressBar;
	private FrameLayout retrybtn_view;
	private TextView network_erro;
	private Context mContext;

	@Override
	protected void onFinishInflate() {
		mprogressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		retrybtn_view = (FrameLayout) findViewById(R.id.retrybtn_view);
		network_erro = (TextView) findViewById(R.id.network_erro);
	}

	public void SetNetErro() {
		mprogressBar.setVisibility(View.GONE);
		network_erro.setVisibility(View.VISIBLE);
		retrybtn_view.setVisibility(View.GONE);
	}

	public void SetLoading() {
		mprogressBar.setVisibility(View.VISIBLE);
		network_erro.setVisibility(View.GONE);
		retrybtn_view.setVisibility(View.GONE);

	}

	/**
	 * This is the only constructor, so the view must be inflated from a layout.
	 */
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

}
