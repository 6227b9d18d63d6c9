/*
 * Builds and submits a patient-education entry made of a name, a category, a shared flag, body
 * text and up to a few photos. Photos come from the camera or a file picker and are kept in three
 * parallel lists: the activity's bitmaps and imagePaths, and the static PhotoActivity.bitmapList
 * used by the full-size viewer. Each add or delete rebuilds the horizontal thumbnail grid. The
 * title-bar tick first uploads every local image one by one, collecting server paths. It then
 * calls submitHuanjiao, which validates the form, joins those paths and posts the entry. Success
 * broadcasts a refresh action and closes the screen.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.ImgFileListActivity;
import com.elroro.ophthalmology.activity.PhotoActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.SuiFangType;
import unnamed.ConfirmDialog;
import unnamed.ImageHelper;
import unnamed.UserSession;
import unnamed.CameraFileHelper;
import unnamed.BitmapUtil;
import unnamed.ApiClient;
import unnamed.PermissionUtil;
import unnamed.ToastUtil;

/**
 * @discription 创建患教界面
 */
public class CreateHuanjiaoActivity extends BaseUserActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout selectLayout;// 选择分类
	private TextView typeNameView;
	private TextView nameEdit;// 填写名字
	private CheckBox sharedCheckBox;// 分享
	private EditText commentEdit;// 评论内容
	/**
	 * Category list received from the caller and handed unchanged to SelectTypeActivity each time
	 * the category row is opened.
	 */
	private ArrayList<SuiFangType> selectedTypes;
	private ProgressDialog progressDialog;
	private HorizontalScrollView imageScrollView;
	private GridView imageGrid;
	/**
	 * Index i in bitmaps, imagePaths and PhotoActivity.bitmapList is meant to describe the same
	 * picture, so adds and removes touch all three at the same position.
	 */
	private List<Bitmap> bitmaps = new ArrayList<>();
	private List<String> imagePaths = new ArrayList<>();
	/**
	 * Server-side paths returned by the upload chain, in upload order; cleared before each new
	 * chain.
	 */
	private List<String> uploadedPaths = new ArrayList<>();
	private Button addPicButton;
	private PhotoGridAdapter gridAdapter;
	/**
	 * Position in imagePaths of the upload currently in flight; only the upload callbacks advance
	 * it.
	 */
	private int uploadIndex = 0;
	/**
	 * Set only from the category picker result; 0 means no category was chosen, and submitHuanjiao
	 * rejects it.
	 */
	private int typeId;
	private Context context;
	private int selectedIndex = -1;
	private String whereFrom = "";

	/**
	 * Pixel size of the dip_10 dimension; grid columns are 9.4 of these wide and camera thumbnails
	 * 1.6 of these.
	 */
	private float thumbUnit;
	
	/**
	 * Target of the camera capture, kept with photoPath across instance-state saves because the
	 * camera app may run while this activity is recreated.
	 */
	private Uri photoUri;
    private String photoPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the pending capture target so onActivityResult case 0 can still read the
			// photo after recreation.
			photoUri = savedInstanceState.getParcelable("photoUri");
			photoPath = savedInstanceState.getString("photoPath", "");
		}
		setContentView(R.layout.activity_create_huanjiao);
		// The viewer's list is static and outlives earlier screens, so it is emptied to stay in
		// step with the new, empty bitmaps list.
		PhotoActivity.bitmapList.clear();
		selectLayout = (RelativeLayout) findViewById(R.id.select_lay);
		typeNameView = (TextView) findViewById(R.id.select_fl_nr);
		selectedTypes = (ArrayList<SuiFangType>) getIntent().getSerializableExtra("typesBean");
		whereFrom = getIntent().getStringExtra("where_from");
		initTitleBar();

		// bindViews must run before refreshImageGrid, which needs imageGrid, imageScrollView and
		// thumbUnit.
		bindViews();
		initInputViews();
		refreshImageGrid();

		// 选择分类 按钮
		selectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("typesBean", selectedTypes);
				it.setClass(CreateHuanjiaoActivity.this, SelectTypeActivity.class);
				// Request code 100 is handled in onActivityResult, which reads the chosen name and
				// type id.
				startActivityForResult(it, 100);
			}
		});
	}

	private void initInputViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交请求...");

		commentEdit = (EditText) findViewById(R.id.comment_content);
        addPicButton = (Button) findViewById(R.id.pic_add);
        addPicButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断sd卡是否存在
                boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (sdCardExist) {
                		// The popup shows itself from its constructor, so no reference is kept.
                		new ImagePickPopup(CreateHuanjiaoActivity.this, imageGrid);
                } else {
                    Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
                }
            }
        });

		// 软键盘弹出时隐藏添加图片按钮
		final View decorView = getWindow().getDecorView();
		final WindowManager windowManager = getWindowManager();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int screenHeight = windowManager.getDefaultDisplay().getHeight();

				Rect rect = new Rect();
				decorView.getWindowVisibleDisplayFrame(rect);
				// Ratio of visible window height to full screen height. For example, on a 1920 px
				// screen, a 1000 px visible frame gives 0.52, so the button is hidden; 1800 px
				// gives 0.94, so it is shown.
				float heightDifference = (rect.bottom - rect.top)/(float)(screenHeight);
				if(heightDifference > 0.2f && heightDifference < 0.6f){
					addPicButton.setVisibility(View.GONE);
				}else{
					addPicButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Rebuilds the grid from scratch so the column count and total width match the current number
	 * of bitmaps.
	 */
	private void refreshImageGrid() {
		gridAdapter = new PhotoGridAdapter(this);
		gridAdapter.setHighlightIndex(0);
		int size = 0;
		// Below six pictures, one extra column is reserved. Example: with thumbUnit 10 px and 3
		// bitmaps, size is 4, so the width is 94 × 4 = 376 px.
		if (bitmaps.size() < 6) {
			size = bitmaps.size() + 1;
		} else {
			size = bitmaps.size();
		}
		ViewGroup.LayoutParams layoutParams = imageGrid.getLayoutParams();
		// The grid is sized to its full content width inside the horizontal scroll view, and the
		// same width is used as the scroll target so the newest end is in view.
		final int scrollX = layoutParams.width = (int)(thumbUnit * 9.4f) * size;
		imageGrid.setLayoutParams(layoutParams);
		imageGrid.setColumnWidth((int)(thumbUnit * 9.4f));
		imageGrid.setStretchMode(GridView.NO_STRETCH);
		imageGrid.setNumColumns(size);
		imageGrid.setAdapter(gridAdapter);
		imageGrid.setOnItemClickListener(this);

		// Scrolling waits until the next pre-draw, when the new width has been laid out. The
		// listener removes itself so it runs once, and returning false skips that one frame.
		imageScrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				imageScrollView.scrollTo(scrollX, 0);
				imageScrollView.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
	}

	private void bindViews() {
		context = this;
		addPicButton = (Button) findViewById(R.id.pic_add);
		nameEdit = (EditText) findViewById(R.id.et_huanjiao_name);
		sharedCheckBox = (CheckBox) findViewById(R.id.cb_shared);
		imageScrollView = (HorizontalScrollView) findViewById(R.id.selectimg_horizontalScrollView);
		imageGrid = (GridView) findViewById(R.id.noScrollgridview);
		// A transparent selector stops the default highlight on tapped thumbnails.
		imageGrid.setSelector(new ColorDrawable(0));

		thumbUnit = getResources().getDimension(R.dimen.dip_10);
	}

	/**
	 * @discription 自定义标题栏
	 * @return void
	 */
	private void initTitleBar() {
		TextView centerTextView = (TextView) findViewById(R.id.titlebar_centerview);
		centerTextView.setText("创建患教");
		// 右侧对勾
		Button rightBroButton = (Button) findViewById(R.id.titlebar_rightview);
		rightBroButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		rightBroButton.setBackgroundResource(R.drawable.duihao);
		rightBroButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = typeNameView.getText().toString();
				// The check uses the displayed category text, which still holds the placeholder
				// until a category is picked; submitHuanjiao later checks typeId as well.
				if (!TextUtils.isEmpty(name) && !"选择分类".equals(name)) {
					if (imagePaths.size() > 0) {
						// The index and collected paths are reset so a repeat tap starts a fresh
						// chain instead of appending to a previous run.
						uploadIndex = 0;
						uploadedPaths.clear();
						uploadImage(imagePaths.get(0));
					} else if (imagePaths.size() == 0) {
						uploadIndex = 0;
						// With no images, the form is posted at once with an empty image string.
						submitHuanjiao();
					}
				} else {
					ToastUtil.show(CreateHuanjiaoActivity.this, "请选择分类");
				}
			}
		});
		ImageView backImageView = (ImageView) findViewById(R.id.titlebar_leftview);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Images upload one at a time. Each success response moves uploadIndex forward and starts the
	 * next upload. After the last one, the form is submitted. A response without "success" still
	 * advances the chain, but it adds no path. onFailure shows a message, and the chain stops
	 * there with no submit.
	 */
	private void uploadImage(String path) {
		ApiClient.uploadFile("0003", "image", path, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject responseJson = new JSONObject(response);
					if (responseJson.optBoolean("success")) {
						JSONObject dataJson = responseJson.optJSONObject("data");
						dataJson.optString("typeName");
						dataJson.optString("typeCode");
						String filePath = dataJson.optString("filePath");

						uploadedPaths.add(filePath);
					}
					uploadIndex++;
					if (uploadIndex < imagePaths.size()) {
						uploadImage(imagePaths.get(uploadIndex));
					} else {
						submitHuanjiao();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(getApplicationContext(), "图片上传失败", 0);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtil.show(getApplicationContext(), "图片上传失败", 0);
			}
		});
	}

	private void submitHuanjiao() {

		// Validation order is name, then typeId, then body text; the first empty one shows its
		// toast and nothing is sent.
		String userId = UserSession.getUserId().toString();

		String title = nameEdit.getText().toString();
		if (TextUtils.isEmpty(title)) {
			ToastUtil.show(getApplicationContext(), "请填写患教名称", 0);
			return;
		}
		if (typeId == 0) {
			ToastUtil.show(getApplicationContext(), "请选择类型", 0);
			return;
		}

		boolean shared = sharedCheckBox.isChecked();
		String comment = commentEdit.getText().toString();
		if (TextUtils.isEmpty(comment)) {
			ToastUtil.show(getApplicationContext(), "请您输入患教内容", 0);
			return;
		}
		String imagePaths = "";
		// Builds a comma-joined list such as "image0#p0,image1#p1" for two uploaded paths; with
		// none, it stays empty.
		if (uploadedPaths.size() > 0) {
			for (int i = 0; i < uploadedPaths.size(); i++) {
				if (uploadedPaths.size() - 1 == i) {
					imagePaths += "image" + i + "#" + uploadedPaths.get(i);
				} else {
					imagePaths += "image" + i + "#" + uploadedPaths.get(i) + ",";
				}
			}
		}
		// The dialog is dismissed in both callbacks, including when the response parses but
		// success is false; in that case the screen stays open.
		progressDialog.show();
		ApiClient.createHuanjiao(title, userId, typeId, shared, comment, imagePaths, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressDialog.dismiss();
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject responseJson = new JSONObject(response);
					boolean success = responseJson.optBoolean("success");
					if (success) {
						ToastUtil.show(getApplicationContext(), "创建患教成功", 0);
						Intent it = new Intent();
						// Broadcast so a listening list screen can reload; finish follows only on
						// a true success flag.
						it.setAction("com.toRefrash.hj");
						sendBroadcast(it);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				ToastUtil.show(getApplicationContext(), "创建患教失败", 0);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard before the tap opens a popup or the viewer.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The position equal to the bitmap count is the slot after the last picture, so it opens
		// the picker; lower positions open that picture in PhotoActivity.
		if (position == bitmaps.size()) {
			//判断sd卡是否存在
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardExist) {
            	new ImagePickPopup(CreateHuanjiaoActivity.this, imageGrid);
            } else {
                Toast.makeText(getApplicationContext(), "sdcard已拔出，不能选择照片", Toast.LENGTH_SHORT).show();
            }
		} else {
			Intent intent = new Intent(CreateHuanjiaoActivity.this, PhotoActivity.class);
			// 传入当前的是第几张图片
			intent.putExtra("ID", position);
			startActivity(intent);
		}
	}

    /**
     * The target URI and path are created before the permission check, so they are set even when
     * the camera is not launched yet. When permission is missing, only the request is made here,
     * and the camera does not open in this call.
     */
    public void openCamera() {
        photoUri = CameraFileHelper.createImageUri(CreateHuanjiaoActivity.this);
        photoPath = CameraFileHelper.getImagePath();
        if (PermissionUtil.hasPermissions(Manifest.permission.CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Request code 0 matches the capture branch of onActivityResult, which loads the
            // picture from photoUri.
            startActivityForResult(intent, 0);
        } else {
            PermissionUtil.requestPermissions(CreateHuanjiaoActivity.this, PermissionUtil.CAMERA_REQUEST_CODE, Manifest.permission.CAMERA);
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
		outState.putString("photoPath", photoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0://拍摄照片
                try {
                    // A capture is accepted only while fewer than six paths are held; extra shots
                    // are dropped silently.
                    if (imagePaths.size() < 6 && resultCode == RESULT_OK) {
                        Bitmap temp = MediaStore.Images.Media.getBitmap(CreateHuanjiaoActivity.this.getContentResolver(), photoUri);
                        // The full-size bitmap is passed through BitmapUtil.scaleBitmap with a 520
                        // by 293 bound before it is kept in memory.
                        Bitmap bitmap = BitmapUtil.scaleBitmap(temp, 520.0f, 293.0f);
                        PhotoActivity.bitmapList.add(bitmap);
                        bitmaps.add(bitmap);
                        imagePaths.add(photoPath);
                        refreshImageGrid();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
			case 1://选择照片
				// Each chosen file is decoded by BitmapUtil.decodeScaledBitmap with a bound of 300, and
				// its path is kept for upload.
				if (resultCode == RESULT_OK && data != null) {
					// ImgFileListActivity returns the chosen paths under "files"; these are added
					// without the six-picture cap used for the camera.
					ArrayList paths = data.getExtras().getStringArrayList("files");

					for (int i = 0; i < paths.size(); i++) {
						Bitmap bitmap = BitmapUtil.decodeScaledBitmap((String) paths.get(i), 300.0f);
						PhotoActivity.bitmapList.add(bitmap);
						bitmaps.add(bitmap);
						imagePaths.add((String) paths.get(i));
					}
					refreshImageGrid();
				}
				break;
			case 2:
				if (resultCode == RESULT_OK && data != null) {
					// The last stored path is decoded and a thumbnail made from it; no new path is
					// added here.
					Bitmap bitmap = ImageHelper.decodeFile(imagePaths.get(imagePaths.size() - 1));
					PhotoActivity.bitmapList.add(bitmap);
					Bitmap thumbnail = ImageHelper.createThumbnail(480, 480, bitmap, (int) (1.6f * thumbUnit));
					bitmaps.add(thumbnail);
					refreshImageGrid();
				}
				break;
			case 3:
				if (resultCode == RESULT_OK && data != null) {
					String oldText = commentEdit.getText().toString();
					// Wraps the returned topic in hashes and appends it, for example "abc" plus
					// topic x gives "abc#x#".
					String inputText = "#" + data.getStringExtra("topic") + "#";
					String newText = oldText + inputText;
					commentEdit.setText(newText);
					// setText puts the cursor at the start, so on the next pre-draw the cursor is
					// moved to the end. The listener then removes itself and that one frame is
					// skipped.
					commentEdit.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							commentEdit.setEnabled(true);
							CharSequence text = commentEdit.getText();
							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								Selection.setSelection(spanText, text.length());
							}
							commentEdit.getViewTreeObserver().removeOnPreDrawListener(this);
							return false;
						}
					});
				}
				break;
			// 点击选择分类
			case 100:
				if (data != null) {
					String newType = data.getStringExtra("name");
					// A missing extra gives 0, which submitHuanjiao treats as no category chosen.
					typeId = data.getIntExtra("type", 0);
					// 修改当前分类名称
					typeNameView.setText(newType);
				}
				break;
		}
	}

	/**
	 * Held in a field so the confirm listener, created before the dialog object exists, can
	 * dismiss it.
	 */
	ConfirmDialog exitDialog = null;

	@Override
	public void onBackPressed() {
		// Back always asks first; only confirming closes the screen, and cancelling keeps the
		// draft.
		exitDialog = new ConfirmDialog(this, "确定要退出发起吗?", new ConfirmDialog.ConfirmListener() {

			@Override
			public void onConfirm(String decrib) {
				exitDialog.dismiss();
				finish();
			}
		});
		exitDialog.show();
	}

	/**
	 * Draws one thumbnail with a delete button per entry in bitmaps; getCount reads the activity's
	 * list directly, so it always reflects current contents.
	 */
	public class PhotoGridAdapter extends BaseAdapter {
		/** LayoutInflater 类是代码实现中获取布局文件的主要形式 */
		private LayoutInflater inflater = null;
		private int highlightIndex = -1;

		public PhotoGridAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return bitmaps.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		public void setHighlightIndex(int index) {
			this.highlightIndex = index;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated rows are reused through the view holder, so the image and delete listener
			// are rebound on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gushi_item_published_grida, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
				holder.deleteButton = (Button) convertView.findViewById(R.id.item_grida_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.imageView.setImageBitmap(bitmaps.get(position));
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The removal is done at the same index in all three lists to keep them
					// aligned. The bitmap is recycled after it leaves the viewer list, and the
					// grid is rebuilt because its column count depends on the size.
					PhotoActivity.bitmapList.remove(position);
					bitmaps.get(position).recycle();
					bitmaps.remove(position);
					imagePaths.remove(position);
					refreshImageGrid();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public Button deleteButton;
		}
	}

	/**
	 * Full-screen picker that shows itself at the bottom of parent as soon as it is built, with
	 * camera, gallery and cancel choices.
	 */
	public class ImagePickPopup extends PopupWindow {
		public ImagePickPopup(final Context context, View parent) {
			final View view = View.inflate(context, R.layout.gushi_select_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable plus focusable and outside-touchable settings let a tap
			// outside or the back key close the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    openCamera();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ImgFileListActivity.class);
					// Request code 1 is the file-picker branch of onActivityResult.
					startActivityForResult(intent, 1);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
