package com.elroro.ophthalmology.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.visionly.doctor.R;

/**
 * The journal search opened from the journal tab: the journal search screen, run at once for the
 * text handed in as "title".
 */
public class QikanActivitySearch extends JournalSearchContentListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((EditText) findViewById(R.id.et_search)).setText(getIntent().getStringExtra("title"));
		getDate();
	}
}
