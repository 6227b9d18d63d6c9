/*
 * Collects a text answer plus image attachments for a round-table reply and submits them to the
 * server, then finishes with RESULT_OK. `selectedFiles` drives the grid and always ends with one
 * empty placeholder model that is drawn as the add tile. Camera and album results are inserted
 * just before that placeholder. Submitting removes the placeholder and walks `selectedFiles` by
 * `currentIndex`, uploading local images one at a time and skipping ones already on the server. It
 * then sends the content with the collected server paths, and any failure restores the placeholder
 * so the user can retry.
 */
package com.elroro.ophthalmology.activity.yuanzhuo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.ImagePagerActivity;
import com.elroro.ophthalmology.activity.ImgFileListActivity;
import com.elroro.ophthalmology.model.FileUpResultModel;
import com.elroro.ophthalmology.model.SendFileModel;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiConfig;
import unnamed.CameraFileHelper;
import unnamed.BitmapUtil;
import unnamed.ApiClient;
import unnamed.JsonParser;
import unnamed.ToastUtil;
import unnamed.DialogUtil;

/**
 * 添加答案界面
 *
 */
public class YuanZhuoApplyThreeActivity extends BaseUserActivity {

	private TitleBar titleBar;
	private EditText titleEdit;
	private EditText contentEdit;
	private GridView gridView;
	private RelativeLayout inviteLayout;
	private ImageAdapter adapter;
	private ImageView inviteImage;
	private AlertDialog dialog;
	private ProgressDialog progressDialog;

	private Uri photoUri;
	private String photoPath;

	/**
	 * Grid backing list: real attachments in pick order followed by the placeholder, so its last
	 * index is the add tile everywhere except during a submit.
	 */
	private ArrayList<SendFileModel> selectedFiles = new ArrayList<SendFileModel>();
	/**
	 * Filled during a submit in the same order as `selectedFiles`, and read by `submitAnswer` to
	 * build the image string; cleared at each submit start and on failure.
	 */
	private ArrayList<SendFileModel> uploadedFiles = new ArrayList<SendFileModel>();

	/**
	 * Shared cursor between the submit click, `uploadFile` and its callbacks; it points at the
	 * attachment currently being uploaded or skipped.
	 */
	private int currentIndex = 0;
	private int roundTableReplyId;
	private int fid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yuanzhuo_apply);

		// Both ids are passed unchanged to the reply request, with 0 and -1 sent when the extras
		// are absent.
		roundTableReplyId = getIntent().getIntExtra("roundTableReplyId", 0);
		fid = getIntent().getIntExtra("fid", -1);

		initTitleBar();
		initViews();
		initGridView();
	}

	private void initGridView() {
		// Must run before the adapter is set so the grid starts with a single add tile.
		addPlaceholder();
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		DialogUtil.setGridViewHeight(gridView, 100, 3);
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setLeftBackground(R.drawable.btn_back);
		titleBar.setTitle("添加答案");
		titleBar.setRigtText("提交审核");
		titleBar.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentIndex = 0;
				uploadedFiles.clear();
				// Drops the placeholder so only real attachments are uploaded; it is re-added on
				// the over-limit path and in `restoreAfterFailure`.
				selectedFiles.remove(selectedFiles.size() - 1);
				// Up to six real attachments are accepted; album picks can add several at once, so
				// the count can pass six before this check.
				if (selectedFiles.size() <= 6) {
					progressDialog.show();
					if (selectedFiles.size() > 0) {
						uploadFile(selectedFiles.get(currentIndex).getType(),
								selectedFiles.get(currentIndex).getPath(),
								selectedFiles.get(currentIndex).isNet());
					} else {
						// With no attachments nothing is uploaded and the answer is sent with an
						// empty image string.
						progressDialog.dismiss();
						submitAnswer(fid);
						uploadedFiles.size();
					}

				} else {
					ToastUtil.show(YuanZhuoApplyThreeActivity.this, "附件已达最大值");
					// The add tile goes back, so the next submit keeps every attachment.
					addPlaceholder();
				}

			}
		});
	}

	private void initViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");
		titleEdit = (EditText) findViewById(R.id.et_yuanzhuo_apply_title);
		titleEdit.setVisibility(View.GONE);
		contentEdit = (EditText) findViewById(R.id.et_yuanzhuo_apply_zhaiyao);
		contentEdit.setHint("输入内容");
		gridView = (GridView) findViewById(R.id.gv_yuanzhuo_apply);
		inviteImage = (ImageView) findViewById(R.id.iv_yuanzhuo_yaoqingjiabin);
		inviteLayout = (RelativeLayout) findViewById(R.id.layout_invite);
		inviteLayout.setVisibility(View.GONE);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The last position is the add tile, so it cannot be removed; any other tile is
				// deleted from the list.
				if (position != selectedFiles.size() - 1) {
					selectedFiles.remove(position);
					adapter.notifyDataSetChanged();
					DialogUtil.setGridViewHeight(gridView, 200, 3);
				}
				return true;
			}

		});
	}

	/**
	 * An empty model acts as the add tile, and the adapter treats whichever model is last as that
	 * tile.
	 */
	private void addPlaceholder() {
		SendFileModel plusModel = new SendFileModel();
		selectedFiles.add(plusModel);
	}

	/**
	 * Puts the list back into its editing shape after an upload or reply failure: placeholder
	 * restored, cursor reset, partial upload results dropped. Items already uploaded keep their
	 * server path and `isNet` flag, so a retry skips them.
	 */
	private void restoreAfterFailure() {
		progressDialog.dismiss();
		currentIndex = 0;
		uploadedFiles.clear();
		addPlaceholder();
		adapter.notifyDataSetChanged();
		ToastUtil.show(this, "提交失败，请重试");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the album screen, which returns a "files" list of paths.
		// Request code 0 comes from the camera started in `takePhoto`.
		if (resultCode == RESULT_OK && data != null && requestCode == 1) {
			Bundle b = data.getExtras();
			ArrayList<String> images = b.getStringArrayList("files");

			for (int i = 0; i < images.size(); i++) {
				SendFileModel model = new SendFileModel();
				model.setPath(images.get(i));
				model.setBitmap(BitmapUtil.decodeScaledBitmap(images.get(i), 300f));
				model.setType(0);
				// Each new item replaces the placeholder and a fresh placeholder is appended, so
				// the add tile stays last. For example, [A, +] plus B becomes [A, B, +].
				selectedFiles.remove(selectedFiles.size() - 1);
				selectedFiles.add(model);
				addPlaceholder();
				adapter.notifyDataSetChanged();
				DialogUtil.setGridViewHeight(gridView, 200, 3);
			}
		} else if (resultCode == RESULT_OK && requestCode == 0) {
			try {
				// The camera wrote the full image to `photoUri`; it is decoded and scaled for the
				// thumbnail, while `photoPath` is kept as the upload path.
				Bitmap bitmap = BitmapUtil.scaleBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri), 520f, 293f);
				SendFileModel model = new SendFileModel();
				model.setBitmap(bitmap);
				model.setType(0);
				model.setPath(photoPath);
				selectedFiles.remove(selectedFiles.size() - 1);
				selectedFiles.add(model);
				addPlaceholder();
				adapter.notifyDataSetChanged();
				DialogUtil.setGridViewHeight(gridView, 200, 3);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(this, "图片加载失败");
			}
		}
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count includes the placeholder, so an empty answer still shows one tile.
			return selectedFiles == null ? 0 : selectedFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return selectedFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(YuanZhuoApplyThreeActivity.this).inflate(R.layout.item_gv_yuanzhuo_apply, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_photos);
				holder.tagView = (ImageView) convertView.findViewById(R.id.iv_item_photos_tag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			// The position equal to the last index is the placeholder and gets the add icon and
			// picker instead of a preview.
			if (selectedFiles.size() == position + 1) {
				holder.tagView.setVisibility(View.GONE);
				holder.imageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_yuanzhuo_addphoto));
				holder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						View.OnClickListener takePhotoClickListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The size includes the placeholder, so this allows a pick while
								// at most five real attachments exist. For example, size 6 means
								// five images plus the tile, and one photo makes six.
								if (selectedFiles.size() <= 6) {
									takePhoto();
								} else {
									ToastUtil.show(getApplicationContext(), "附件已达最大值");
								}
								dialog.dismiss();
							}
						};
						View.OnClickListener albumClickListener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (selectedFiles.size() <= 6) {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), ImgFileListActivity.class);
									startActivityForResult(intent, 1);
								} else {
									ToastUtil.show(getApplicationContext(), "附件已达最大值");
								}
								dialog.dismiss();
							}
						};
						// The returned dialog is kept in the field so both option listeners can
						// dismiss it after their choice.
						dialog = DialogUtil.showPickerDialog(YuanZhuoApplyThreeActivity.this, true, takePhotoClickListener, albumClickListener, null);
					}
				});
			} else {
				holder.imageView.setImageBitmap(selectedFiles.get(position).getBitmap());
				holder.tagView.setVisibility(View.GONE);
				String path = selectedFiles.get(position).getPath();
				final String imageUrl = (path.indexOf("http://") == -1) ? ApiConfig.BASE_URL + path : path;
				holder.imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
						String[] imageUrlArray = new String[1];
						// Uploaded items are previewed from the resolved URL, and local ones from
						// their file path.
						if (selectedFiles.get(position).isNet()) {
							imageUrlArray[0] = imageUrl;
						} else {
							imageUrlArray[0] = selectedFiles.get(position).getPath();
						}
						intent.putExtra("image_urls", imageUrlArray);
						intent.putExtra("image_index", 0);
						startActivity(intent);
					}
				});
			}

			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			ImageView tagView;
		}
	}

	public void takePhoto() {
		// The URI and path are stored in fields because the camera result arrives later in
		// `onActivityResult` with request code 0.
		photoUri = CameraFileHelper.createImageUri(this);
		photoPath = CameraFileHelper.getImagePath();
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(takePictureIntent, 0);
	}

	/**
	 * 逐个上传附件，已在服务器上的直接跳过，全部完成后提交答案
	 */
	private void uploadFile(int fileType, String filePath, boolean isNet) {
		// Items already on the server are only recorded; the recursion advances synchronously
		// until it reaches a local file or the end of the list.
		if (isNet) {
			uploadedFiles.add(selectedFiles.get(currentIndex));
			currentIndex++;
			if (currentIndex < selectedFiles.size()) {
				uploadFile(selectedFiles.get(currentIndex).getType(), selectedFiles.get(currentIndex).getPath(), selectedFiles.get(currentIndex)
						.isNet());
			} else {
				submitAnswer(fid);
				uploadedFiles.size();
				currentIndex = 0;
			}
		} else {
			ApiClient.uploadFile(fileType, filePath, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								FileUpResultModel model = JsonParser.parseFileUpResult(new String(responseBody, "UTF-8"));
								// The item at `currentIndex` is updated in place with the server
								// path and type and marked as net. This lets a later retry skip
								// it.
								SendFileModel sModel = selectedFiles.get(currentIndex);
								sModel.setPath(model.getPath());
								sModel.setType(model.getType());
								sModel.setNet(true);
								uploadedFiles.add(sModel);
								currentIndex++;
								// The next upload starts only from this callback, so uploads run
								// strictly one at a time in list order.
								if (currentIndex < selectedFiles.size()) {
									uploadFile(selectedFiles.get(currentIndex).getType(), selectedFiles.get(currentIndex).getPath(),
											selectedFiles.get(currentIndex).isNet());
								} else {
									submitAnswer(fid);
									uploadedFiles.size();
									currentIndex = 0;
								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							restoreAfterFailure();
						}
					});
		}
	}

	/**
	 * 提交答案
	 *
	 */
	private void submitAnswer(int fid) {
		// Also reached from the no-attachment path and from the end of the upload chain, and in
		// both cases it closes the progress dialog shown at submit.
		progressDialog.dismiss();
		String content = contentEdit.getText().toString();
		String image = "";
		// Each entry is "image!~!" + base URL + server path, joined by commas with no trailing
		// comma. Two paths a.jpg and b.jpg give "image!~!<base>a.jpg,image!~!<base>b.jpg".
		for (int i = 0; i < uploadedFiles.size(); i++) {
			if (uploadedFiles.size() - 1 == i) {
				image += "image!~!" + ApiConfig.BASE_URL + uploadedFiles.get(i).getPath();
			} else {
				image += "image!~!" + ApiConfig.BASE_URL + uploadedFiles.get(i).getPath() + ",";
			}
		}
		ApiClient.submitRoundTableReply(roundTableReplyId, content, image, fid,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String str = new String(responseBody, "UTF-8");
							// A body that does not parse as a JSON object throws and is handled
							// like a network failure via `restoreAfterFailure`.
							new JSONObject(str);
							setResult(RESULT_OK);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							restoreAfterFailure();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						restoreAfterFailure();
					}
				});
	}
}
