/*
 * Builds on JournalAddActivity's onCreate, then retitles the screen, hides the right button and
 * the loading view, and shows the search row. A tap on the search text runs getDate, which
 * replaces the inherited mInfos with the journals the server returns for the entered text and
 * tells the list's adapter to redraw.
 */
package com.elroro.ophthalmology.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elroro.ophthalmology.utils.NetUtil;
import com.elroro.ophthalmology.utils.ParserJson;
import com.elroro.ophthalmology.utils.ToastUtil;
import com.elroro.ophthalmology.view.LoadingView;
import com.elroro.ophthalmology.view.TitleBar;
import com.kll.asynchttp.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * The journal list of JournalAddActivity, with subscribe and cancel, limited to the journals whose
 * name matches the text searched.
 */
public class JournalSearchActivity extends JournalAddActivity {
	private EditText et_search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar bar = (TitleBar) findViewById(R.id.titleactionbar);
		bar.setTitle("期刊搜索");
		bar.setRigtHide();
		findViewById(R.id.LoadingView).setVisibility(View.GONE);
		findViewById(R.id.searchly).setVisibility(View.VISIBLE);
		et_search = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field only shows a toast; no request is sent.
				if (TextUtils.isEmpty(et_search.getText())) {
					ToastUtil.makeText(JournalSearchActivity.this, "搜索条件不能为空");
				} else {
					getDate();
				}
			}
		});
	}

	/** Searches the text entered; also run again after a subscribe or cancel succeeded. */
	@Override
	public void getDate() {
		// et_search is still null while super.onCreate runs, since it is assigned only afterwards;
		// a call in that window returns without a request.
		if (et_search == null) {
			return;
		}
		final LoadingView loading = (LoadingView) findViewById(R.id.LoadingView);
		loading.setVisibility(View.VISIBLE);
		// Appending an empty string turns the Editable into a String.
		NetUtil.get_MAGAZINE_SEARCHER(et_search.getText() + "", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				loading.setVisibility(View.GONE);
				try {
					// If decoding throws, mInfos keeps its earlier contents and the redraw below
					// shows them again.
					mInfos = ParserJson.NewsBeanParser(new String(responseBody, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				((BaseAdapter) ((ListView) findViewById(R.id.journal_list)).getAdapter()).notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				loading.SetNetErro();
			}
		});
	}
}
