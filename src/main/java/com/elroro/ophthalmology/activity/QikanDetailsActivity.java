/*
 * Shows the journal-details layout with a title bar whose back control finishes the activity,
 * whose right control is hidden and whose title is fixed text.
 */
package com.elroro.ophthalmology.activity;

import android.os.Bundle;
import android.view.View;

import com.elroro.ophthalmology.view.TitleBar;
import com.visionly.doctor.R;

public class QikanDetailsActivity extends BaseUserActivity {
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qikan_details);
		initTitleBar();
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRigtHide();
		titleBar.setTitle("期刊详情");
	}

}
