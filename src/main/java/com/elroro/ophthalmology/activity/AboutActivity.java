/*
 * Builds the about screen in onCreate: a title bar whose left button closes the screen and whose
 * right button is hidden, and a text of the app's name followed by the package's version name.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elroro.ophthalmology.view.TitleBar;
import com.visionly.doctor.R;

/**
 * About screen: the app's name and version.
 */
public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TitleBar mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle("关于");
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBar.setRigtHide();
		// Stays empty when the package lookup throws, so the text then shows only the name and a
		// trailing space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_about)).setText(getString(R.string.app_name) + " " + version);
	}
}
