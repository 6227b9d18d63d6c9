/*
 * Builds a post from a channel picked in a spinner, a text and pictures chosen in
 * MultiImageSelectorActivity. Sending shows a progress dialog and uploads the picked files one at
 * a time through NetUtil.set_MEMBER_UP, collecting each returned address in mUrls. After the last
 * upload it calls set_COMMUNTY_ADD with the channel id, the addresses and the text. Success
 * returns RESULT_OK to the caller. Any failure dismisses the dialog and shows a toast, and the
 * next send starts again from the first picture.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elroro.ophthalmology.model.ChanneModel;
import com.elroro.ophthalmology.model.FileUpResultModel;
import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;

/**
 * Writes a community post: a channel from "sq_id", a text and up to 9 pictures. The pictures are
 * uploaded one by one, then the post is sent with their addresses.
 */
public class SendCardActivity extends Activity {
	private static final int REQUEST_IMAGE = 1;
	/**
	 * The spinner entries are built in this order, so a spinner position indexes this list
	 * directly.
	 */
	private List<ChanneModel> mChannels;
	/**
	 * Local paths of the picked pictures; each picker result replaces the whole list.
	 */
	private ArrayList<String> mPaths = new ArrayList<String>();
	/**
	 * Uploaded addresses, filled in the same order as mPaths because the uploads run one after
	 * another.
	 */
	private ArrayList<String> mUrls = new ArrayList<String>();
	private Spinner mChannel;
	private EditText mTxt;
	private TextView mImageCount;
	private ProgressDialog pd;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_card);
		mChannels = (List<ChanneModel>) getIntent().getSerializableExtra("sq_id");
		TitleBar bar = (TitleBar) findViewById(R.id.titleactionbar);
		bar.setTitle("发帖");
		bar.setLeftBackground(R.drawable.icon_back);
		bar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.setRigtHide();
		List<String> names = new ArrayList<String>();
		for (ChanneModel channel : mChannels) {
			names.add(channel.getChannel_name());
		}
		mChannel = (Spinner) findViewById(R.id.sp_channel);
		mChannel.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		mTxt = (EditText) findViewById(R.id.et_txt);
		mImageCount = (TextView) findViewById(R.id.tv_image_count);
		pd = new ProgressDialog(this);
		pd.setMessage("正在提交请求...");
		findViewById(R.id.bt_add_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendCardActivity.this, MultiImageSelectorActivity.class);
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
				intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
				// Passing the current picks makes the picker open with them already marked, so the
				// user edits the selection instead of starting over.
				intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, mPaths);
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
		findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.show();
				// Cleared so that addresses left from an earlier, failed attempt are not sent
				// twice.
				mUrls.clear();
				upload(0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
			mPaths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			// For example, three picks show "3张图片".
			mImageCount.setText(mPaths.size() + "张图片");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Uploads picture index, then the next; after the last one the post is sent. */
	private void upload(final int index) {
		// With no pictures this branch is taken at once, and the post goes out with an empty
		// address array.
		if (index >= mPaths.size()) {
			send();
			return;
		}
		NetUtil.set_MEMBER_UP(0, mPaths.get(index), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				List<FileUpResultModel> result = ParserJson.FileUpResultParser(new String(responseBody));
				// For each file, only the address of the first parsed result is kept.
				mUrls.add(result.get(0).getUrl());
				// The next upload starts only from this callback, which keeps the order and allows
				// one request at a time.
				upload(index + 1);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The chain stops here; the addresses already collected are dropped by the clear
				// at the next send.
				pd.dismiss();
				ToastUtil.makeText(SendCardActivity.this, "网络异常");
			}
		});
	}

	private void send() {
		// The selected position maps back to mChannels because the names were added in that same
		// order.
		int channelId = mChannels.get(mChannel.getSelectedItemPosition()).getChannel_id();
		NetUtil.set_COMMUNTY_ADD(channelId, mUrls.toArray(new String[mUrls.size()]), mTxt.getText().toString(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						pd.dismiss();
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						pd.dismiss();
						ToastUtil.makeText(SendCardActivity.this, "网络异常");
					}
				});
	}
}
