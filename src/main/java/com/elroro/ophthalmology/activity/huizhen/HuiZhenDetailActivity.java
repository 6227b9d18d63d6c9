/*
 * Shows one consultation record, fetched by the id passed in the intent, and lets the doctor post
 * a reply with photos picked in an image selector. loadDetail parses the server JSON into a
 * HuizhenDetailBean, then showDetail and showReplies render it into a WebView and inflated reply
 * rows. Committing a reply runs a fixed chain: ReplyScreenshotTask captures the reply preview,
 * then the original photos, the compressed copies and the screenshot are uploaded one request at a
 * time, and submitReply finally posts the collected URLs. The selection lists, the URL lists and
 * uploadIndex are shared fields that each stage reads or resets, so the stages must run in that
 * order.
 */
package com.elroro.ophthalmology.activity.huizhen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.ImagePagerActivity;
import com.elroro.ophthalmology.bean.HuizhenDetailBean;
import com.elroro.ophthalmology.model.SendFileModel;
import com.elroro.ophthalmology.view.TitleBar;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.BaseAsyncTask;
import unnamed.BitmapUtil;
import com.elroro.ophthalmology.utils.ScreenUtil;
import unnamed.FileUtil;
import unnamed.ImageLoader2;
import unnamed.ToastUtil;

/**
 * 会诊详情页
 */
public class HuiZhenDetailActivity extends BaseUserActivity implements
		OnClickListener {
	/**
	 * Consultation id from the intent extra named id, or -1 when the extra is missing; the same
	 * value is sent with both the detail request and the reply request.
	 */
	private int huizhenId;
	/**
	 * Replaced by each successful loadDetail response and null until the first one, which is why
	 * showDetail checks it.
	 */
	private HuizhenDetailBean detail;
	private ImageView typeIcon;
	private WebView webView;
	private RelativeLayout webLoadingBg;
	private TextView timeText;
	private RelativeLayout progressLayout;
	private LinearLayout myReplyShow, replyList;
	private TextView replyButton;
	private LinearLayout replyDialog;
	private ImageView dialogDismiss;
	private EditText replyInput;
	private LinearLayout photoList;
	/**
	 * Request code for the image selector; the onActivityResult parameter with the same name
	 * shadows it, hence this.requestCode there.
	 */
	private final int requestCode = 99;
	/**
	 * Selected photos with their thumbnail and full bitmaps, kept in the same order as
	 * selectedPaths so that one index addresses both lists when a photo is deleted.
	 */
	private ArrayList<SendFileModel> selectedFiles = new ArrayList<SendFileModel>();
	/**
	 * Paths returned by the selector, replaced as a whole on each result and passed back as the
	 * preselection on the next open; its order sets the upload order of the originals.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private LayoutParams photoLayoutParams;
	private TextView commitButton;
	/**
	 * URLs of uploaded originals, appended in upload order; submitReply pairs entry i here with
	 * entry i of uploadedThumbUrls.
	 */
	private ArrayList<String> uploadedBigUrls = new ArrayList<String>();
	/**
	 * Files written by BitmapUtil.saveCompressed from each thumbnail, rebuilt by every
	 * refreshPhotoViews, so after a refresh it has one entry per selected file in the same order.
	 */
	private ArrayList<String> compressedPaths = new ArrayList<String>();
	private ArrayList<String> uploadedThumbUrls = new ArrayList<String>();
	/**
	 * The captured scroll view; it holds replyImgLabel with the typed text and replyImgListLayout
	 * with the full-size photos, so the screenshot shows both.
	 */
	private ScrollView replyScroll;
	private TextView replyImgLabel;
	private LinearLayout replyImgListLayout;
	/**
	 * Built from the same folder and file name that ReplyScreenshotTask passes to
	 * FileUtil.saveBitmap; uploadScreenshot reads the capture back from this path.
	 */
	private String screenshotPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/" + "眼科广告页" + "/" + "reply.jpg";
	private Bitmap screenshot;
	/**
	 * Position inside the current upload stage; each successful upload advances it, and each stage
	 * sets it back to 0 before starting.
	 */
	private int uploadIndex = 0;
	private String replyImageUrl;
	private ArrayList<HuizhenDetailBean.Replys.imgList> replyImages;

	/**
	 * initPhotoLayoutParams must run before addAddPhotoButton, which reuses those params, and
	 * initViews must run before it so photoList exists; loadDetail goes last because its callback
	 * writes into the views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huizhen_detail);
		huizhenId = getIntent().getIntExtra("id", -1);
		initPhotoLayoutParams();
		initTitleBar();
		initViews();
		addAddPhotoButton();
		loadDetail();
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleactionbar);
		titleBar.setLeftOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setTitle("会诊详情");
		titleBar.setLeftBackground(R.drawable.btn_back);
	}

	private void initViews() {
		typeIcon = (ImageView) findViewById(R.id.iv_bingli_type);
		webView = (WebView) findViewById(R.id.webView_bingli);
		timeText = (TextView) findViewById(R.id.tv_bingli_time);
		myReplyShow = (LinearLayout) findViewById(R.id.ll_bingli_my_huifu_show);
		replyList = (LinearLayout) findViewById(R.id.ll_bingli_huifu_list);
		replyButton = (TextView) findViewById(R.id.tv_bingli_huifu_show);
		dialogDismiss = (ImageView) findViewById(R.id.iv_dialog_dismiss);
		replyDialog = (LinearLayout) findViewById(R.id.ll_bingli_huifu_dialog_show);
		replyInput = (EditText) findViewById(R.id.et_bingli_huifu);
		photoList = (LinearLayout) findViewById(R.id.layout_photo_list);
		commitButton = (TextView) findViewById(R.id.tv_bingli_huifu_commit);
		replyScroll = (ScrollView) findViewById(R.id.sv_reply_img);
		replyImgLabel = (TextView) findViewById(R.id.tv_huizhen_be_reply_img);
		replyImgListLayout = (LinearLayout) findViewById(R.id.ll_huizhen_be_reply_img_list);
		progressLayout = (RelativeLayout) findViewById(R.id.rl_progressbar_show);
		progressLayout.setVisibility(View.GONE);
		webLoadingBg = (RelativeLayout) findViewById(R.id.rl_web_loading_bg);
		// initWebView also registers the click listeners, so every view above must be found first.
		initWebView();
	}

	private void initWebView() {
		replyButton.setOnClickListener(this);
		dialogDismiss.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		// A click listener makes the progress overlay clickable, so it consumes taps while shown;
		// onClick has no case for its id and does nothing with them.
		progressLayout.setOnClickListener(this);
		WebSettings webviewSet = webView.getSettings();
		// DetailWebViewClient enables JavaScript again at each page start and finish.
		webviewSet.setJavaScriptEnabled(true);
		webviewSet.setJavaScriptCanOpenWindowsAutomatically(true);
		webviewSet.setUseWideViewPort(true);
		webviewSet.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webviewSet.setDisplayZoomControls(false);
		webviewSet.setAllowFileAccess(true); // 设置可以访问文件
		webviewSet.setBuiltInZoomControls(false);
		webviewSet.setSupportZoom(false);
		webviewSet.setLoadWithOverviewMode(true);
	}

	/**
	 * Gives each photo tile a square size from dip2px(this, 50) with margins from dip2px(this, 10)
	 * on top, bottom and left; the explicit width and height override the MATCH_PARENT and
	 * WRAP_CONTENT passed to the constructor.
	 */
	private void initPhotoLayoutParams() {
		photoLayoutParams = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int photoWidth = ScreenUtil.dip2px(this, 50);
		int photo_margin = ScreenUtil.dip2px(this, 10);
		photoLayoutParams.height = photoWidth;
		photoLayoutParams.width = photoWidth;
		photoLayoutParams.topMargin = photo_margin;
		photoLayoutParams.bottomMargin = photo_margin;
		photoLayoutParams.leftMargin = photo_margin;
	}

	/**
	 * Appends the add tile after any photo tiles; every caller that empties photoList must call it
	 * again or the user loses the way to pick photos. All tiles share one photoLayoutParams
	 * object.
	 */
	private void addAddPhotoButton() {
		ImageView addPhoto = new ImageView(this);
		addPhoto.setLayoutParams(photoLayoutParams);
		addPhoto.setBackgroundResource(R.drawable.icon_huizhen_addphoto);
		photoList.addView(addPhoto);
		addPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 选择照片
				openImageSelector();
			}
		});
	}

	/**
	 * Rebuilds both the picker strip and the screenshot preview from selectedFiles and writes a
	 * fresh compressed file per photo, so compressedPaths matches the current selection. Example:
	 * with three photos, deleting index 1 removes entry 1 from selectedFiles and selectedPaths,
	 * then the rebuild retags the remaining two as 0 and 1 and yields two compressed paths.
	 */
	private void refreshPhotoViews() {
		photoList.removeAllViews();
		replyImgListLayout.removeAllViews();
		compressedPaths.clear();
		if (null != selectedFiles) {
			int imageSize = selectedFiles.size();
			for (int i = 0; i < imageSize; i++) {
				View photoView = getLayoutInflater().inflate(
						R.layout.item_add_image_list, null);
				ImageView selectedImage = (ImageView) photoView
						.findViewById(R.id.iv_photo);
				ImageView deletePhoto = (ImageView) photoView
						.findViewById(R.id.iv_photo_delete);
				selectedImage.setImageBitmap(selectedFiles.get(i).getBitmap());
				// The tag holds the position at build time; it stays correct because any deletion
				// triggers a full rebuild that retags every tile.
				deletePhoto.setTag(i);
				photoList.addView(photoView);
				View replyImageView = getLayoutInflater().inflate(
						R.layout.item_image_nomal, null);
				ImageView replyImage = (ImageView) replyImageView
						.findViewById(R.id.iv_image_nomal);
				replyImage.setImageBitmap(selectedFiles.get(i)
						.getBitmap_nomal());
				replyImgListLayout.addView(replyImageView);
				// The compressed copy is made from the thumbnail bitmap, not from the original
				// file.
				String path = BitmapUtil.saveCompressed(selectedFiles.get(i)
						.getBitmap(), i);
				compressedPaths.add(path);
				deletePhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unboxing to int makes remove pick the overload that removes by position
						// rather than by value; selectedPaths loses the same index so both lists
						// stay aligned.
						int position = (Integer) v.getTag();
						selectedFiles.remove(position);
						selectedPaths.remove(position);
						refreshPhotoViews();
					}
				});
			}
		}
		addAddPhotoButton();
	}

	/**
	 * 获取详情
	 */
	private void loadDetail() {
		// Only a response whose success flag is true builds a new detail and calls showDetail; a
		// false flag, a parse error or a transport failure leaves the screen as it was. When
		// myReplys is missing or empty, setMyReplys is not called on the new bean.
		ApiClient.getHuizhenDetail(huizhenId,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statuCode, Header[] arg1, byte[] raw) {
						try {
                            String result = new String(raw, "UTF-8");
							JSONObject jo = new JSONObject(result);
							boolean success = jo.optBoolean("success");
							if (success) {
								detail = new HuizhenDetailBean();
								JSONObject data = jo.optJSONObject("data");
								// If data or detail is absent, the next line throws and the catch
								// only prints the stack trace.
								JSONObject obj = data.optJSONObject("detail");
								detail.setCreateTime(obj.optString("createTime"));
								detail.setPic(obj.optString("pic"));
								detail.setIsReply(obj.optInt("isReply"));
								detail.setIsEnd(obj.optInt("isEnd"));
								JSONArray array = data.optJSONArray("myReplys");
								if (array != null && array.length() > 0) {
									ArrayList<HuizhenDetailBean.Replys> getReplys = new ArrayList<HuizhenDetailBean.Replys>();
									for (int i = 0; i < array.length(); i++) {
										HuizhenDetailBean.Replys replys = new HuizhenDetailBean.Replys();
										JSONObject json = array
												.optJSONObject(i);
										replys.setCreateTime(json
												.optString("createTime"));
										replys.setContent(json
												.optString("content"));
										// imgList is optional per reply; a reply without images
										// gets no image list, and showReplies skips its image row.
										JSONArray array1 = json
												.optJSONArray("imgList");
										if (array1 != null
												&& array1.length() > 0) {
											ArrayList<HuizhenDetailBean.Replys.imgList> imgLists = new ArrayList<HuizhenDetailBean.Replys.imgList>();
											for (int j = 0; j < array1.length(); j++) {
												HuizhenDetailBean.Replys.imgList img = new HuizhenDetailBean.Replys.imgList();
												JSONObject object = array1
														.optJSONObject(j);
												img.setImg(object
														.optString("img"));
												img.setImgBig(object
														.optString("imgBig"));
												imgLists.add(img);
											}
											replys.setImgList(imgLists);
										}
										getReplys.add(replys);
									}
									detail.setMyReplys(getReplys);
								}
								showDetail();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1, byte[] arg2, Throwable arg3) {
					}

				});
	}

	/**
	 * 设置Data
	 */
	private void showDetail() {
		// isEnd 1 marks the consultation closed: the type icon shows and the reply button turns
		// gray and unclickable. isEnd 0 shows the blue clickable button; any other value leaves
		// the button as it was.
		if (detail != null) {
			// 判断是否可以回复
			if (detail.getIsEnd() == 1) {
				typeIcon.setVisibility(View.VISIBLE);
				replyButton
						.setBackgroundResource(R.drawable.my_shaper_yuanjiao_allgray_round);
				replyButton.setClickable(false);
			} else if (detail.getIsEnd() == 0) {
				typeIcon.setVisibility(View.GONE);
				replyButton
						.setBackgroundResource(R.drawable.select_blue_bt_round);
				replyButton.setClickable(true);
			}
			// 判断是否回复
			if (detail.getIsReply() == 1) {
				replyButton.setText("追加回复");
			} else {
				replyButton.setText("回复");
			}

			// The pic field is loaded as a URL, so the case record arrives as a web page;
			// DetailWebViewClient hides the loading background once it finishes.
			webView.loadUrl(detail.getPic());
			webView.setWebViewClient(new DetailWebViewClient());
			timeText.setText("请求会诊时间："
					+ detail.getCreateTime());
			if (detail.getMyReplys() != null && detail.getMyReplys().size() > 0) {
				myReplyShow.setVisibility(View.VISIBLE);
				showReplies();
			} else {
				myReplyShow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示回复列表
	 */
	private void showReplies() {
		// Clears replyList first, since loadDetail runs again after each submitted reply and would
		// otherwise append duplicate rows. Each row gets its thumbnails, and tapping one opens
		// ImagePagerActivity over all large images of that reply, starting at the tapped one.
		replyList.removeAllViews();
		int size = detail.getMyReplys().size();
		for (int i = 0; i < size; i++) {
			View view = getLayoutInflater().inflate(
					R.layout.item_huizhen_reply_list, null);
			TextView content = (TextView) view
					.findViewById(R.id.tv_item_huizhen_reply);
			TextView time = (TextView) view
					.findViewById(R.id.tv_item_huizhen_reply_time);
			LinearLayout imageList = (LinearLayout) view
					.findViewById(R.id.ll_item_huizhen_reply_image_list);
			content.setText(detail.getMyReplys().get(i).getContent());
			time.setText("回复时间："
					+ detail.getMyReplys().get(i).getCreateTime());

			if (detail.getMyReplys().get(i).getImgList() != null && detail.getMyReplys().get(i).getImgList().size() > 0) {
				for (int j = 0; j < detail.getMyReplys().get(i).getImgList()
						.size(); j++) {
					View replyImage = getLayoutInflater().inflate(R.layout.item_huizhen_reply_img_list, null);
					ImageView imageView = (ImageView) replyImage
							.findViewById(R.id.iv_item_huizhen_reply_img);
					ImageLoader2.with(this)
							.load(detail.getMyReplys()
											.get(i).getImgList()
											.get(j).getImg())
							.thumbnail(0.1f).into(imageView);
					// The loop indices are copied into finals for the listener. The URL array is
					// built at tap time from the detail field. Example: tapping the second of
					// three images sends three imgBig URLs with image_index 1.
					final int finalI = i;
					final int finalJ = j;
					imageView.setOnClickListener(new OnClickListener() {
						public String[] imageUrls;

						@Override
						public void onClick(View v) {
							imageUrls = new String[detail
									.getMyReplys().get(finalI)
									.getImgList().size()];
							for (int z = 0; z < detail
									.getMyReplys().get(finalI)
									.getImgList().size(); z++) {
								imageUrls[z] = detail
										.getMyReplys().get(finalI)
										.getImgList().get(z)
										.getImgBig();
							}
							Intent intent = new Intent(
									HuiZhenDetailActivity.this,
									ImagePagerActivity.class);
							intent.putExtra("image_urls", imageUrls);
							intent.putExtra("image_index", finalJ);
							startActivity(intent);
						}
					});
					imageList.addView(replyImage);
				}
			}
			replyList.addView(view);
		}

	}

	/**
	 * The commit case validates nothing up front: it shows the overlay and copies the typed text
	 * into the preview label so the screenshot includes it, and ReplyScreenshotTask checks the
	 * text only after the capture.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 回复
			case R.id.tv_bingli_huifu_show:
				replyDialog.setVisibility(View.VISIBLE);
				break;
			// 关闭回复框
			case R.id.iv_dialog_dismiss:
				replyDialog.setVisibility(View.GONE);
				break;
			case R.id.tv_bingli_huifu_commit:
				progressLayout.setVisibility(View.VISIBLE);
				// 调用接口，提交回复
				// 将张数截长图
				String replyContent = replyInput.getText().toString();
				replyImgLabel.setText(replyContent);
				new ReplyScreenshotTask().execute(
						new String[] {});
				break;
			default:
		}
	}

	/**
	 * Asks for at most three images with camera and multi-select, passing the current paths as
	 * preselected; since onActivityResult replaces the selection, a new pick replaces the old one
	 * rather than adding to it.
	 */
	private void openImageSelector() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// whether show camera
		// 是否显示拍照
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
		// max select image amount
		// 最大可选择图片数量
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 3);
		// select mode
		// 选择模式, 单选/多选
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
				MultiImageSelectorActivity.MODE_MULTI);
		// default select images (support array list)
		// 默认选择图片,回填选项,支持数组
		if (selectedPaths != null && selectedPaths.size() > 0) {
			intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST,
					selectedPaths);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Ignores cancelled picks and other request codes. For each returned path it decodes a
	 * thumbnail with decodeSampled(path, 200, 200) for the tiles and a full bitmap for the
	 * screenshot preview, then rebuilds the views.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 获取返回的图片列表
		if (resultCode == RESULT_OK && requestCode == this.requestCode) {
			selectedFiles.clear();
			selectedPaths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			for (String path : selectedPaths) {
				Bitmap thumbnail = BitmapUtil.decodeSampled(path, 200, 200);
				Bitmap real = BitmapUtil.decodeFile(path);
				SendFileModel fileModel = new SendFileModel();
				fileModel.setBitmap(thumbnail);
				fileModel.setBitmap_nomal(real);
				fileModel.setPath(path);
				selectedFiles.add(fileModel);
			}
			refreshPhotoViews();
		}
	}

	/**
	 * Keeps link navigation inside this WebView by loading the URL itself and returning true, and
	 * hides the loading background when a page finishes.
	 */
	class DetailWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			webLoadingBg.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description,
					failingUrl);
		}

	}

	/**
	 * 上传原图
	 *
	 * @param path
	 */
	private void uploadOriginalImage(String path) {
		// First upload stage, started from ReplyScreenshotTask and then from its own callback. The
		// file is read back with BitmapUtil.decodeFile and sent in its BitmapUtil.encode form, and
		// the returned URL goes to uploadedBigUrls.
		ApiClient.uploadImage(BitmapUtil.encode(BitmapUtil.decodeFile(path)),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] raw) {
						try {
                            String result = new String(raw, "UTF-8");
							JSONObject jo = new JSONObject(result);
							if (jo.optBoolean("success")) {
								JSONObject jsonObject = jo.optJSONObject("data");
								String url = jsonObject.optString("url");
								uploadedBigUrls.add(url);
								uploadIndex++;
							} else {
								// A refused upload ends the chain: sending the same file again
								// would be refused again.
								ToastUtil.show(getApplicationContext(), jo.optString("msg"), 0);
								progressLayout.setVisibility(View.GONE);
								return;
							}
							// Originals go up one at a time in the order of selectedPaths; each
							// reply starts the next upload until every selected path has a URL.
							// Then the compressed stage begins.
							if (uploadIndex < selectedPaths.size()) {
								uploadOriginalImage(selectedPaths.get(uploadIndex));
							} else {
								uploadCompressedImages();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(getApplicationContext(), "上传失败", 0);
							progressLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] raw, Throwable throwable) {
						// Any transport failure stops the chain at this stage and hides the
						// progress overlay. The next commit uploads every file again.
						ToastUtil.show(getApplicationContext(), "上传失败", 0);
						progressLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 上传压缩后图片
	 *
	 * @param path
	 */
	private void uploadCompressedImage(String path) {
		// Second stage, with the same scheme as the originals: each success appends to
		// uploadedThumbUrls and advances uploadIndex until compressedPaths runs out, then the
		// screenshot goes up. A refused or failed upload stops the chain and hides the overlay.
		ApiClient.uploadImage(BitmapUtil.encode(BitmapUtil.decodeFile(path)),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] raw) {
						try {
                            String result = new String(raw, "UTF-8");
							JSONObject jo = new JSONObject(result);
							if (jo.optBoolean("success")) {
								JSONObject jsonObject = jo.optJSONObject("data");
								String url = jsonObject.optString("url");
								uploadedThumbUrls.add(url);
								uploadIndex++;
							} else {
								ToastUtil.show(getApplicationContext(), jo.optString("msg"),
										0);
								progressLayout.setVisibility(View.GONE);
								return;
							}
							// uploadCompressedImages reset uploadIndex to 0, so here it counts
							// compressed files only.
							if (uploadIndex < compressedPaths.size()) {
								uploadCompressedImage(compressedPaths
										.get(uploadIndex));
							} else {
								uploadScreenshot();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(getApplicationContext(), "上传失败", 0);
							progressLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] raw, Throwable throwable) {
						ToastUtil.show(getApplicationContext(), "上传失败", 0);
						progressLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Last upload; its URL is kept in replyImageUrl, and submitReply starts only after this upload
	 * succeeds.
	 */
	private void uploadScreenshotFile(String path) {
		ApiClient.uploadImage(BitmapUtil.encode(BitmapUtil.decodeFile(path)),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] raw) {
						try {
                            String result = new String(raw, "UTF-8");
							JSONObject jo = new JSONObject(result);
							if (jo.optBoolean("success")) {
								JSONObject jsonObject = jo.optJSONObject("data");
								replyImageUrl = jsonObject.optString("url");
								submitReply();
							} else {
								ToastUtil.show(getApplicationContext(), jo.optString("msg"),
										0);
								progressLayout.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(getApplicationContext(), "上传失败", 0);
							progressLayout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] raw, Throwable throwable) {
						ToastUtil.show(getApplicationContext(), "上传失败", 0);
						progressLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Pairs thumbnail and original by position, so both URL lists must hold the same count; they
	 * do once both stages have uploaded every file, since compressedPaths has one entry per
	 * selected path. With no photos, Gson serializes the empty list as an empty JSON array.
	 */
	private void submitReply() {
		replyImages = new ArrayList<>();
		for (int i = 0; i < uploadedBigUrls.size(); i++) {
			HuizhenDetailBean.Replys.imgList imgList = new HuizhenDetailBean.Replys.imgList();
			imgList.setImg(uploadedThumbUrls.get(i));
			imgList.setImgBig(uploadedBigUrls.get(i));
			replyImages.add(imgList);
		}
		String imgList = new Gson().toJson(replyImages);
		ApiClient.replyHuizhen(huizhenId,replyInput.getText().toString(), replyImageUrl, imgList,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int i, Header[] headers, byte[] raw) {
						// The overlay hides on any response, including a false success flag, which
						// leaves the dialog and inputs unchanged and shows no message.
						progressLayout.setVisibility(View.GONE);
						try {
                            String result = new String(raw, "UTF-8");
							JSONObject jo = new JSONObject(result);
							boolean success = jo.optBoolean("success");
							if (success) {
								ToastUtil.show(HuiZhenDetailActivity.this, "已回复");
								progressLayout.setVisibility(View.GONE);
								// After success the detail is reloaded and the whole reply state
								// is reset; the add tile is put back because photoList was
								// emptied.
								loadDetail();
								uploadedBigUrls.clear();
								uploadedThumbUrls.clear();
								selectedPaths.clear();
								selectedFiles.clear();
								compressedPaths.clear();
								replyImgListLayout.removeAllViews();
								replyImageUrl = "";
								replyInput.setText("");
								photoList.removeAllViews();
								addAddPhotoButton();
								replyDialog.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] raw, Throwable throwable) {
						ToastUtil.show(HuiZhenDetailActivity.this,
								"请求失败，请稍后重试");
						progressLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 上传压缩图片模块
	 */
	private void uploadCompressedImages() {
		// Resets the index shared with the originals stage; with no selected photos it goes
		// straight to the screenshot.
		uploadIndex = 0;
		if (compressedPaths.size() > 0) {
			uploadCompressedImage(compressedPaths.get(0));
		} else {
			uploadScreenshot();
		}
	}

	/**
	 * 上传张数截图
	 */
	private void uploadScreenshot() {
		// The screenshot is a single file, so its stage reads no index; uploadIndex is only reset
		// here.
		uploadIndex = 0;
		uploadScreenshotFile(screenshotPath);
	}

	/**
	 * doInBackground captures replyScroll and saves it as the reply image; onPostExecute then
	 * checks the text and starts the upload chain.
	 */
	class ReplyScreenshotTask extends BaseAsyncTask<String, Integer, String> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			screenshot = BitmapUtil.captureScrollView(replyScroll);
			FileUtil.saveBitmap(screenshot, "眼科广告页", "reply.jpg");
			return null;
		}

		/**
		 * Rejects only empty text or text of exactly one or two spaces; three spaces pass. The
		 * capture has already been saved, so a rejected commit still writes the file. Otherwise
		 * the URL lists and index are cleared, so a retry after a failure uploads every file
		 * again.
		 */
		@Override
		protected void onPostExecute(String s) {
			if (TextUtils.isEmpty(replyInput.getText().toString())
					|| replyInput.getText().toString().equals(" ")
					|| replyInput.getText().toString().equals("  ")) {
				ToastUtil.show(getApplicationContext(), "请输入回复内容，再提交~");
				progressLayout.setVisibility(View.GONE);
				return;
			}
			// 上传图片
			hideKeyboard();
			uploadIndex = 0;
			uploadedBigUrls.clear();
			uploadedThumbUrls.clear();
			if (selectedPaths.size() > 0) {
				uploadOriginalImage(selectedPaths.get(0));
			} else {
				uploadCompressedImages();
			}
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Hides the keyboard using the token of the reply input's window, so the keyboard closes
		// before the uploads start.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				this.replyInput.getWindowToken(), 0);
	}
}
