/*
 * Shows a search screen with a title bar whose left button closes the activity and whose right
 * element is hidden. onCreate sets the layout, wires the bar, then calls an empty view setup.
 */
package com.elroro.ophthalmology.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elroro.ophthalmology.view.TitleBar;
import com.visionly.doctor.R;

public class DocSearchActivity extends Activity {

    private TitleBar mBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setTitle(), because that method looks the bar up by id.
        setContentView(R.layout.activity_doc_search);
        setTitle();
        initView();
    }


    private void setTitle() {

        mBar = (TitleBar) findViewById(R.id.titleactionbar);
        mBar.setTitle(R.string.doc_search);
        mBar.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBar.setRigtHide();
    }


    private void initView() {
    }


}
