/*
 * Shows a PDF file whose path comes from the "path" extra and puts the current page position into
 * the window title. onCreate reads the path and the "name" extra, builds the title bar, then
 * initView calls display, which loads the file through PDFView with this activity as the page
 * listener. onPageChanged stores each new page in pageNumber, so a later reload without
 * jumpToFirstPage reopens at that page.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elroro.ophthalmology.view.TitleBar;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.visionly.doctor.R;

import java.io.File;

/**
 * 指南详情
 * 
 */
public class DocDetailsActivityold extends Activity implements
		OnPageChangeListener {
	public String path;// 文件路径
	private PDFView pdfView;
	private Integer pageNumber = 1;
	public static final String SAMPLE_FILE = "sample.pdf";
	public static final String ABOUT_FILE = "about.pdf";
	private String pdfName = "";
	private TitleBar mBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_docdetails);
		path = getIntent().getStringExtra("path");
		// With no "path" extra there is no file to show, so the screen closes.
		if (path == null) {
			finish();
			return;
		}
		pdfName = getIntent().getStringExtra("name");
		setTitle();
		initView();
	}

	private void setTitle() {
		mBar = (TitleBar) findViewById(R.id.titleactionbar);
		mBar.setTitle(pdfName);
		mBar.setLeftBackground(R.drawable.btn_back);
		mBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mBar.setRigtHide();
	}

	private void initView() {
		pdfView = (PDFView) findViewById(R.id.pdfView);
		display("", false);

	}

	/**
	 * Always loads the file at path. The argument only replaces pdfName and the window title, and
	 * jumpToFirstPage resets the start page to 1.
	 */
	private void display(String assetFileName, boolean jumpToFirstPage) {
		if (jumpToFirstPage)
			pageNumber = 1;
		this.pdfName = assetFileName;
		setTitle(assetFileName);
		pdfView.fromFile(new File(path)).defaultPage(pageNumber)
				.onPageChange(this).load();

	}

	@Override
	public void onPageChanged(int page, int pageCount) {
		pageNumber = page;
		// For example, with pdfName "" on page 3 of 10, the format gives " 3 / 10".
		setTitle(String.format("%s %s / %s", pdfName, page, pageCount));
	}

	@Override
	public void onBackPressed() {
		// When pdfName equals ABOUT_FILE, back reloads from page 1 under the SAMPLE_FILE name
		// instead of closing the screen.
		if (ABOUT_FILE.equals(pdfName)) {
			display(SAMPLE_FILE, true);
		} else {
			super.onBackPressed();
		}
	}

	private boolean displaying(String fileName) {
		return fileName.equals(pdfName);
	}
}
