/*
 * Shows a full-width menu for choosing a new avatar from the camera or the album, closed by Cancel
 * or by a touch no button takes. The picked path arrives in handlerImage, which opens
 * CropImageActivity with request code 7. A successful crop's result Intent, carrying "path", is
 * handed back to this activity's caller, and then the menu closes.
 */
package com.elroro.ophthalmology.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elroro.ophthalmology.utils.crop.CropImageActivity;
import com.visionly.doctor.R;

public class ModifyAvatarMenuActivity extends BaseUserActivity {
	private static final int FLAG_MODIFY_FINISH = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_avatar_menu);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(lp);
	}

	/**
	 * onTouchEvent only receives touches that no child view consumed, so tapping outside the
	 * buttons dismisses the menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	public void clickCamera(View v){
		doTakePhoto(null);
	}
	
	public void clickAlbum(View v){
		doGotoAlbum();
	}
	
	public void clickCancel(View v){
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FLAG_MODIFY_FINISH) {
			if (resultCode == RESULT_OK) {
				// If the crop returns OK but without data, the menu stays open.
				if (data != null) {
					String path = data.getStringExtra("path");
					data.putExtra("path", path);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}
	}
	
	@Override
	protected void handlerImage(String path) {
		Intent intent=new Intent(this, CropImageActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, FLAG_MODIFY_FINISH);
	}
}
