/*
 * Collects a round-table application: a title, a summary, a grid of image and video attachments
 * and a list of invited guests. It then uploads any attachment not yet on the server, one at a
 * time, and posts the application. The attachments list holds the picked items followed by one
 * blank SendFileModel, which the grid draws as the add tile. Every add path removes that last
 * entry, appends the new item and appends a fresh blank, so the tile stays last. Submitting
 * removes the tile and chains uploadAttachment by uploadIndex, filling uploadedAttachments with
 * server paths. submitApply then joins those paths into one request string.
 */
package com.elroro.ophthalmology.activity.yuanzhuo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.ImageGridActivity;
import com.elroro.ophthalmology.activity.ImagePagerActivity;
import com.elroro.ophthalmology.activity.ImgFileListActivity;
import com.elroro.ophthalmology.activity.MediaPlayerDemo_Video;
import com.elroro.ophthalmology.bean.UserBean;
import com.elroro.ophthalmology.model.FileUpResultModel;
import com.elroro.ophthalmology.model.SendFileModel;
import com.elroro.ophthalmology.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
 * 申请圆桌
 */
public class YuanZhuoApplyActivity extends BaseUserActivity {

	private TitleBar titleBar;
	private EditText titleEdit;
	private EditText summaryEdit;
	private GridView gridView;
	private ImageView inviteButton;
	private LinearLayout inviteListLayout;

	private PhotoAdapter photoAdapter;

	/**
	 * Picked items plus a trailing blank model; PhotoAdapter treats whatever sits at the last
	 * position as the add tile, so every change must leave one blank entry at the end.
	 */
	private ArrayList<SendFileModel> attachments = new ArrayList<SendFileModel>();
	/**
	 * Rebuilt during each submit with models that carry server paths, in the order of attachments;
	 * cleared at the start of every submit.
	 */
	private ArrayList<SendFileModel> uploadedAttachments = new ArrayList<SendFileModel>();

	private ProgressDialog progressDialog;
	/**
	 * Position in attachments of the item being uploaded; the chained upload callbacks advance it,
	 * and it is reset to 0 when a chain finishes or fails.
	 */
	private int uploadIndex = 0;
	private ArrayList<String> filePaths = new ArrayList<String>();
	private ArrayList<UserBean> selectedUsers;
	/**
	 * Uids of the checked guests, each followed by a comma, e.g. "12,34,"; submitApply cuts the
	 * last comma before sending.
	 */
	private String selectedUserIds;

	/**
	 * Kept in a field so each picker option's listener can dismiss the dialog after acting.
	 */
	private AlertDialog pickerDialog;

	/**
	 * Both values are set by launchCamera before the camera starts; the request code 0 result
	 * reads the bitmap from this uri and stores photoPath as the attachment path.
	 */
	private Uri cameraImageUri;
	private String photoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuanzhuo_apply);
		initTitleBar();
		initViews();
		setupGrid();
	}

	private void setupGrid() {
		// The blank tile must be in the list before the adapter is attached, so the grid's first
		// cell is the add button.
		addPlaceholder();
		photoAdapter = new PhotoAdapter();
		gridView.setAdapter(photoAdapter);
		DialogUtil.setGridViewHeight(gridView, 100, 3);
	}

	private void initTitleBar() {
		titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("申请圆桌");
		titleBar.setRigtText("提交审核");
		titleBar.setRightOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Clears results left by an earlier submit, so a retry starts fresh.
				uploadedAttachments.clear();
				// Drops the add tile so only real items are uploaded; the limit branch and both
				// failure callbacks put it back with addPlaceholder.
				attachments.remove(attachments.size() - 1);
				// Counted after the tile is removed, so up to six items pass; e.g. 7 entries (6
				// items plus the tile) become 6 and pass, while 8 become 7 and are refused.
				if (attachments.size() <= 6) {
					progressDialog.show();
					// With items present the chain starts at uploadIndex, which is 0 after any
					// earlier chain ended or failed; with none the application is posted at once.
					if (attachments.size() > 0) {
						uploadAttachment(attachments.get(uploadIndex).getType(),
								attachments.get(uploadIndex).getPath(),
								attachments.get(uploadIndex).isNet());
					} else {
						progressDialog.dismiss();
						submitApply();
						uploadedAttachments.size();
					}
				} else {
					ToastUtil.show(YuanZhuoApplyActivity.this, "附件已达最大值");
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
		summaryEdit = (EditText) findViewById(R.id.et_yuanzhuo_apply_zhaiyao);
		gridView = (GridView) findViewById(R.id.gv_yuanzhuo_apply);
		inviteButton = (ImageView) findViewById(R.id.iv_yuanzhuo_yaoqingjiabin);
		inviteListLayout = (LinearLayout) findViewById(R.id.layout_jiabin_list);
		inviteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(YuanZhuoApplyActivity.this, YuanZhuoInviteActivity.class);
				// Request code 3; the result handler rebuilds the guest list from the "mUserBeans"
				// extra.
				startActivityForResult(intent, 3);
			}
		});
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The last position is the add tile, so long-pressing it does nothing; any other
				// cell is removed at once. Returning true consumes the event.
				if (position != attachments.size() - 1) {
					attachments.remove(position);
					photoAdapter.notifyDataSetChanged();
					DialogUtil.setGridViewHeight(gridView, 200, 3);
				}
				return true;
			}

		});
	}

	/**
	 * Adds the blank model that becomes the add tile; it must be the final step of every add so
	 * the tile stays at the end.
	 */
	private void addPlaceholder() {
		SendFileModel model = new SendFileModel();
		attachments.add(model);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 0 is the camera, 1 is the
		// multi-file image list, 2 is the video grid and 3 is the guest invite screen.
		if (resultCode == RESULT_OK && data != null && requestCode == 1) {
			Bundle b = data.getExtras();
			ArrayList<String> list = b.getStringArrayList("files");
			// Each path replaces the tile and then re-adds it; e.g. picking a and b from [tile]
			// gives [a, tile] and then [a, b, tile].
			for (int k = 0; k < list.size(); k++) {
				SendFileModel model = new SendFileModel();
				model.setPath(list.get(k));
				model.setBitmap(BitmapUtil.decodeScaledBitmap(list.get(k), 300f));
				model.setType(0);
				attachments.remove(attachments.size() - 1);
				attachments.add(model);
				addPlaceholder();
				photoAdapter.notifyDataSetChanged();
				DialogUtil.setGridViewHeight(gridView, 200, 3);
			}
		} else if (resultCode == RESULT_OK && requestCode == 0) {
			Bitmap bitmap;
			try {
				// Reads the full image the camera wrote to cameraImageUri before scaling; any
				// exception, such as a null uri, shows a toast and leaves the list unchanged.
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraImageUri);
				bitmap = BitmapUtil.scaleBitmap(bitmap, 520f, 293f);
				// 添加照片
				SendFileModel model = new SendFileModel();
				model.setBitmap(bitmap);
				model.setType(0);
				model.setPath(photoPath);
				attachments.remove(attachments.size() - 1);
				attachments.add(model);
				addPlaceholder();
				photoAdapter.notifyDataSetChanged();
				DialogUtil.setGridViewHeight(gridView, 200, 3);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.show(this, "照片读取失败");
			}
		} else if (resultCode == RESULT_OK && data != null && requestCode == 2) {
			String video_path = data.getStringExtra("path");
			// Duration is -1 when the extra is absent; it is stored with the video as text.
			int duration = data.getIntExtra("dur", -1);
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video_path, MediaStore.Images.Thumbnails.MICRO_KIND);
			try {
				// The thumbnail always gets the same file name, so each new video overwrites the
				// last one; the path passed to uploadVideo must match the one saveBitmap builds.
				saveBitmap(bitmap, "suoluetu" + 1);
				uploadVideo(Environment.getExternalStorageDirectory() + "/DCIM/Camera/suoluetu" + 1 + ".jpg", duration, video_path, bitmap);
			}
			catch (IOException e) {
				e.printStackTrace();
				ToastUtil.show(this, "视频缩略图保存失败");
			}
		} else if (resultCode == RESULT_OK && data != null && requestCode == 3) {
			// Each invite result replaces the whole guest list, so the views and ids are cleared
			// before being rebuilt.
			inviteListLayout.removeAllViews();
			selectedUserIds = "";
			selectedUsers = (ArrayList<UserBean>) data.getSerializableExtra("mUserBeans");
			for (int i = 0; i < selectedUsers.size(); i++) {
				// Only users with mark 1 are added, both as ids and as rows.
				if (selectedUsers.get(i).getMark() == 1) {
					selectedUserIds += selectedUsers.get(i).getUid() + ",";
					addInviteView(selectedUsers.get(i).getImg(), selectedUsers.get(i).getUserName());
				}
			}
		}
	}

	public void launchCamera() {
		cameraImageUri = CameraFileHelper.createImageUri(this);
		photoPath = CameraFileHelper.getImagePath();
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
		startActivityForResult(cameraIntent, 0);
	}

	private void openImageGrid() {
		Intent intent = new Intent();
		intent.setClass(this,ImageGridActivity.class);
		startActivityForResult(intent, 2);
	}

	/**
	 * Handles attachments.get(uploadIndex), and callers pass that element's type, path and isNet.
	 * Items already on the server are collected without uploading; the rest are uploaded and the
	 * chain continues in the success callback, so only one upload is in flight at a time. Once the
	 * index passes the end, submitApply posts the application.
	 */
	private void uploadAttachment(int type, String path, boolean isNet) {
		if (isNet) {
			uploadedAttachments.add(attachments.get(uploadIndex));
			uploadIndex++;
			if (uploadIndex < attachments.size()) {
				uploadAttachment(attachments.get(uploadIndex).getType(), attachments.get(uploadIndex).getPath(), attachments.get(uploadIndex).isNet());
			} else {
				submitApply();
				uploadedAttachments.size();
				uploadIndex = 0;
			}
		} else {
			ApiClient.uploadFile(type, path, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					FileUpResultModel result;
					try
					{
						result = JsonParser.parseFileUpResult(new String(arg2, "UTF-8"));
						// Reads the item at the current uploadIndex, which holds only because the
						// next upload starts after this callback.
						SendFileModel file = attachments.get(uploadIndex);
						// Replaces the local path and type with the server's and marks the item
						// net, so a retry after a later failure skips it.
						file.setPath(result.getPath());
						file.setType(result.getType());
						file.setNet(true);
						uploadedAttachments.add(file);
						uploadIndex++;
						if (uploadIndex < attachments.size()) {
							uploadAttachment(attachments.get(uploadIndex).getType(), attachments.get(uploadIndex).getPath(), attachments.get(uploadIndex).isNet());
						} else {
							submitApply();
							uploadedAttachments.size();
							uploadIndex = 0;
						}
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					progressDialog.dismiss();
					// Resets the index so a retry starts from the first item, and restores the
					// tile that the submit removed.
					uploadIndex = 0;
					addPlaceholder();
					ToastUtil.show(YuanZhuoApplyActivity.this, "附件上传失败");
				}
			});
		}
	}

	/**
	 * Image entries become "image!~!" + baseUrl + path + ",". Video entries become "video!~!" +
	 * baseUrl + path + "!~!" + baseUrl + thumbnail path + ",". Items of any other type are
	 * skipped. E.g. image a.jpg and video v.mp4 with thumbnail t.jpg give
	 * "image!~!<base>a.jpg,video!~!<base>v.mp4!~!<base>t.jpg,".
	 */
	private void submitApply() {
		progressDialog.dismiss();
		String title = titleEdit.getText().toString();
		String summary = summaryEdit.getText().toString();
		String img_path = "";
		String vedio_path = "";
		for (int i = 0; i < uploadedAttachments.size(); i++) {
			if (uploadedAttachments.get(i).getType() == 0) {
				if (uploadedAttachments.size() == i) {
					img_path += "image!~!" + ApiConfig.baseUrl + uploadedAttachments.get(i).getPath();
				} else {
					img_path += "image!~!" + ApiConfig.baseUrl + uploadedAttachments.get(i).getPath() + ",";
				}
			} else if (uploadedAttachments.get(i).getType() == 2) {
				if (uploadedAttachments.size() == i) {
					vedio_path += "video!~!" + ApiConfig.baseUrl + uploadedAttachments.get(i).getPath() + "!~!" + ApiConfig.baseUrl + uploadedAttachments.get(i).getSuoluetu();
				} else {
					vedio_path += "video!~!" + ApiConfig.baseUrl + uploadedAttachments.get(i).getPath() + "!~!" + ApiConfig.baseUrl + uploadedAttachments.get(i).getSuoluetu() + ",";
				}
			}
		}
		// All image entries come before all video entries, whatever order the attachments were in.
		String requestPath = img_path + vedio_path;
		String guestIds = selectedUserIds;
		// Cuts the trailing comma, so "12,34," becomes "12,34"; if no invite result has arrived,
		// selectedUserIds is still null and passes through unchanged.
		if (!TextUtils.isEmpty(guestIds) && !guestIds.equals("")) {
			guestIds = guestIds.substring(0, guestIds.length() - 1);
		}
		ApiClient.applyYuanZhuo(title, summary, guestIds, requestPath, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result;
				try {
					// If the body does not parse as JSON, the exception is printed and the screen
					// stays open without a toast.
					result = new String(arg2, "UTF-8");
					JSONObject json_result = new JSONObject(result);
					ToastUtil.show(getApplicationContext(), "已添加成功，请耐心等待审核");
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				progressDialog.dismiss();
				// Puts the tile back, since the submit removed it before uploading.
				addPlaceholder();
				ToastUtil.show(YuanZhuoApplyActivity.this, "提交失败");
			}
		});
	}

	/**
	 * Writes into the shared DCIM/Camera folder, deleting any file of the same name first. Errors
	 * are printed and rethrown, so the caller shows its toast.
	 */
	private void saveBitmap(Bitmap bitmap, String bitName) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + bitName + ".jpg");
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
					out.flush();
				}
			} finally {
				// Closing in finally releases the stream even if compress throws.
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Uploads only the thumbnail, as type 0. On success the video is added to the grid as type 2,
	 * with its local path and the server's thumbnail path. The video file itself is uploaded at
	 * submit time, because it is not marked net. On failure nothing is added.
	 */
	private void uploadVideo(String picPath, final int duration, final String path, final Bitmap thumbnail) {
		ApiClient.uploadFile(0, picPath, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] header, byte[] arg2) {
				FileUpResultModel result;
				try {
					result = JsonParser.parseFileUpResult(new String(arg2, "UTF-8"));
					// 添加视频
					SendFileModel model = new SendFileModel();
					model.setBitmap(thumbnail);
					model.setSuoluetu(result.getPath());
					model.setType(2);
					model.setPath(path);
					model.setDuration("" + duration);
					// The same tile swap as the other add paths keeps the blank entry last.
					attachments.remove(attachments.size() - 1);
					attachments.add(model);
					addPlaceholder();
					photoAdapter.notifyDataSetChanged();
					DialogUtil.setGridViewHeight(gridView, 200, 3);
				}
				catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtil.show(YuanZhuoApplyActivity.this, "视频添加失败");
			}
		});
	}

	/**
	 * One cell per attachments entry; the last cell is the add tile, and every other cell opens a
	 * viewer for its item.
	 */
	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return attachments == null ? 0 : attachments.size();
		}

		@Override
		public Object getItem(int position) {
			return attachments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(YuanZhuoApplyActivity.this).inflate(R.layout.item_gv_yuanzhuo_apply, null);
				holder.photo = (ImageView) view.findViewById(R.id.iv_item_photos);
				holder.tag = (ImageView) view.findViewById(R.id.iv_item_photos_tag);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			// Returning false leaves the long press unconsumed by the image view.
			holder.photo.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					return false;
				}
			});
			// Every listener is set again on each bind, because a recycled cell may have held a
			// different role.
			if (attachments.size() == position + 1) {
				holder.tag.setVisibility(View.GONE);
				holder.photo.setImageDrawable(getResources().getDrawable(R.drawable.icon_yuanzhuo_addphoto));
				holder.photo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						OnClickListener listener1 = new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The size includes the tile, so each option opens only while
								// there are at most five picked items.
								if (attachments.size() <= 6) {
									launchCamera();
								} else {
									ToastUtil.show(getApplicationContext(), "附件已达最大值");
								}
								pickerDialog.dismiss();

							}
						};
						OnClickListener listener2 = new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (attachments.size() <= 6) {
									Intent intent = new Intent();
									intent.setClass(getApplicationContext(), ImgFileListActivity.class);
									startActivityForResult(intent, 1);
								} else {
									ToastUtil.show(getApplicationContext(), "附件已达最大值");
								}
								pickerDialog.dismiss();
							}
						};
						OnClickListener listener3 = new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (attachments.size() <= 6) {
									openImageGrid();
								} else {
									ToastUtil.show(getApplicationContext(), "附件已达最大值");
								}
								pickerDialog.dismiss();
							}
						};
						pickerDialog = DialogUtil.showPickerDialog(YuanZhuoApplyActivity.this, true, listener1, listener2, listener3);
					}
				});
			} else {
				// Cells other than the tile show the bitmap stored when the item was added: either
				// the scaled photo or the video thumbnail.
				holder.photo.setImageBitmap(attachments.get(position).getBitmap());
				if (attachments.get(position).getType() == 2) {
					holder.tag.setVisibility(View.VISIBLE);
					holder.photo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							// Videos always play from the stored path with isnet false.
							intent.putExtra("isnet", false);
							intent.putExtra("path", attachments.get(position).getPath());
							intent.putExtra("uri_path", attachments.get(position).getPath());
							intent.setClass(YuanZhuoApplyActivity.this, MediaPlayerDemo_Video.class);
							startActivity(intent);
						}
					});
				} else {
					holder.tag.setVisibility(View.GONE);
					String url = attachments.get(position).getPath();
					final String imageUrl;
					if (url.indexOf("http://") == -1) {
						imageUrl = ApiConfig.baseUrl + url;
					} else {
						imageUrl = url;
					}
					holder.photo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);
							String bt[] = new String[1];
							if (attachments.get(position).isNet()) {
								bt[0] = imageUrl;
							} else {
								bt[0] = attachments.get(position).getPath();
							}
							intent.putExtra("image_urls", bt);
							intent.putExtra("image_index", 0);
							startActivity(intent);
						}
					});
				}
			}
			return view;
		}

		class ViewHolder {
			ImageView photo;
			ImageView tag;
		}
	}

	/**
	 * Inflates one guest row with its action button hidden, loads the avatar through the inherited
	 * imageLoader and displayOptions, and appends the row under the invite button.
	 */
	private void addInviteView(String iconUrl, String username) {
		View view = getLayoutInflater().inflate(R.layout.item_list_yuanzhuo_invite, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_item_invite_photo);
		TextView tv = (TextView) view.findViewById(R.id.tv_item_invite_name);
		ImageView button = (ImageView) view.findViewById(R.id.iv_item_invite);
		button.setVisibility(View.GONE);
		imageLoader.displayImage(iconUrl, iv, displayOptions);
		tv.setText(username);
		inviteListLayout.addView(view);
	}
}
