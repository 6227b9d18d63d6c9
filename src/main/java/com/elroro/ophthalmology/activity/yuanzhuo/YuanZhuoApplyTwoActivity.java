/*
 * Lets a user write a round-table answer made of free text plus photos taken with the camera or
 * picked from a gallery screen, then uploads the photos and submits the answer. While the screen
 * is being edited, selectedFiles backs the photo grid and ends with an empty SendFileModel that
 * PhotoAdapter draws as the add tile, and new photos are inserted in front of it. On submit the
 * tile is removed, uploadFile walks selectedFiles one entry at a time through the shared
 * uploadIndex, uploading local files and collecting server paths in uploadedFiles, and submitApply
 * then sends the joined paths. Upload and submit failures put the add tile back so the grid can be
 * edited and submitted again.
 */
package com.elroro.ophthalmology.activity.yuanzhuo;

import android.app.Activity;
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

public class YuanZhuoApplyTwoActivity extends BaseUserActivity {

    private TitleBar titleBar;
    private PhotoAdapter photoAdapter; //adapter
    private EditText titleEditText,summaryEditText;
    private GridView photoGrid; //显示图片
    private RelativeLayout inviteLayout;
    private ImageView inviteImage;
    /**
     * Id of the round table the answer is for, read from the launching intent; it is 0 when the
     * extra is absent.
     */
    private int roundTableId;
    /**
     * Camera/gallery picker currently shown; the picker's own click listeners dismiss it through
     * this field.
     */
    private AlertDialog chooseDialog;
    private ProgressDialog progressDialog;
    /**
     * Set by openCamera before the capture intent starts and read back in onActivityResult for
     * request code 0, which does not look at the returned intent.
     */
    private Uri captureUri;                                                 //大图文件uri
    private String capturePath;                                             //大图文件path
    /**
     * While editing, the last entry is the placeholder add tile; real attachments sit before it in
     * the order they were added.
     */
    private ArrayList<SendFileModel> selectedFiles = new ArrayList<>();     //已选的图片集  有可能是本地图片 也可能是网络图片
    /**
     * Filled during submit in selectedFiles order; it is cleared at the start of each submit so a
     * retry does not repeat entries.
     */
    private ArrayList<SendFileModel> uploadedFiles = new ArrayList<>();    //已上传的图片   都是网络图片
    /**
     * Position in selectedFiles of the entry being uploaded; it must be 0 when a submit starts, so
     * both the finish path and the failure path reset it.
     */
    private int uploadIndex = 0;                                            //上传的文件index

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuanzhuo_apply);

        roundTableId = getIntent().getIntExtra("roundTableId", 0);

        initTitleBar();
        initViews();

        // Runs after initViews because it attaches the adapter to photoGrid, which initViews looks
        // up.
        initAdapter();
    }

    private void initAdapter() {

        // The grid starts with only the add tile, so getCount is 1 before any photo is chosen.
        addPlaceholder();
        photoAdapter = new PhotoAdapter();
        photoGrid.setAdapter(photoAdapter);
        DialogUtil.setGridViewHeight(photoGrid, 100, 3);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleactionbar);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YuanZhuoApplyTwoActivity.this.finish();
            }
        });
        titleBar.setTitle("添加答案");
        titleBar.setRigtText("提交审核");
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the trailing add tile so only real attachments are counted and uploaded;
                // for example [A, B, tile] becomes [A, B].
                selectedFiles.remove(selectedFiles.size()-1);
                uploadedFiles.clear();
                // Six real attachments is the limit, counted after the tile has been removed.
                if (selectedFiles.size() <= 6) {
                    progressDialog.show();
                    if (selectedFiles.size() > 0) {
                        // Starts the chained upload at uploadIndex, which is 0 here; uploadFile
                        // calls itself for each next entry and ends in submitApply.
                        uploadFile(selectedFiles.get(uploadIndex).getType(), selectedFiles.get(uploadIndex).getPath(), selectedFiles.get(uploadIndex).isNet());
                    } else {
                        // With no attachments nothing is uploaded, and the answer is sent with
                        // empty content.
                        progressDialog.dismiss();
                        submitApply();

                        int sz = uploadedFiles.size();
                    }
                } else {
                    ToastUtil.show(YuanZhuoApplyTwoActivity.this, "附件已达最大值");
                    // The add tile goes back, so the next submit keeps every attachment.
                    addPlaceholder();
                }
            }
        });
    }

    private void initViews() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍后...");

        titleEditText = (EditText) findViewById(R.id.et_yuanzhuo_apply_title);
        // The shared apply layout also has a title field and an invite row; this screen hides both
        // and uses only the text field and the photo grid.
        titleEditText.setVisibility(View.GONE);
        summaryEditText = (EditText) findViewById(R.id.et_yuanzhuo_apply_zhaiyao);
        summaryEditText.setHint("输入内容");
        photoGrid = (GridView) findViewById(R.id.gv_yuanzhuo_apply);
        inviteImage = (ImageView) findViewById(R.id.iv_yuanzhuo_yaoqingjiabin);
        inviteLayout = (RelativeLayout) findViewById(R.id.layout_invite);
        inviteLayout.setVisibility(View.GONE);

        photoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the add tile and is skipped, so a long press can remove any
                // attachment but never the tile.
                if (position != selectedFiles.size() -1){
                    selectedFiles.remove(position);
                    photoAdapter.notifyDataSetChanged();
                    DialogUtil.setGridViewHeight(photoGrid, 200, 3);
                }
                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });
    }

    /**
     * Appends an empty SendFileModel, which PhotoAdapter treats as the add tile because it is the
     * last entry; callers remove the existing tile first so only one is ever present.
     */
    private void addPlaceholder(){
        SendFileModel sendFileModel = new SendFileModel();
        selectedFiles.add(sendFileModel);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the gallery screen, which returns the chosen paths under "files"; code
        // 0 is the camera, whose picture is read back from captureUri.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 1) {
            ArrayList<String> images = data.getExtras().getStringArrayList("files");
            for (int i = 0; i < images.size(); i++) {
                SendFileModel sendFileModel = new SendFileModel();
                sendFileModel.setPath(images.get(i));
                // Only a scaled-down bitmap is kept for the grid thumbnail; the upload later reads
                // the file from its path.
                sendFileModel.setBitmap(BitmapUtil.decodeScaledBitmap(images.get(i), 300));
                sendFileModel.setType(0);
                // Each picked image is inserted just before the add tile: for [A, tile] and a new
                // C, removing the last entry gives [A], adding C gives [A, C], and addPlaceholder
                // restores [A, C, tile].
                selectedFiles.remove(selectedFiles.size()-1);
                selectedFiles.add(sendFileModel);
                addPlaceholder();
                photoAdapter.notifyDataSetChanged();
                DialogUtil.setGridViewHeight(photoGrid, 200, 3);
            }
        }  else if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            Bitmap img;
            try {
                // The photo is loaded from the uri the camera wrote to and scaled before the list
                // is touched, so any failure here shows a toast and leaves selectedFiles
                // unchanged.
                img = BitmapUtil.scaleBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(),
                        captureUri), 520, 293);
                SendFileModel sendFileModel = new SendFileModel();
                sendFileModel.setBitmap(img);
                sendFileModel.setType(0);
                sendFileModel.setPath(capturePath);
                selectedFiles.remove(selectedFiles.size()-1);
                selectedFiles.add(sendFileModel);
                addPlaceholder();
                photoAdapter.notifyDataSetChanged();
                DialogUtil.setGridViewHeight(photoGrid, 200, 3);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(YuanZhuoApplyTwoActivity.this, "图片加载失败");
            }
        }
    }

    /**
     * 打开相机
     */
    public void openCamera() {
        captureUri = CameraFileHelper.createImageUri(this);
        capturePath = CameraFileHelper.getImagePath();
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // Request code 0 routes the result to the camera branch of onActivityResult.
        startActivityForResult(it, 0);
    }

    /**
     * Handles the entry at uploadIndex and then moves on to the next one; the parameters describe
     * that same entry. Entries already on the server go straight into uploadedFiles without a
     * request.
     */
    private void uploadFile(int type, String path, boolean isNet) {

        if (isNet) {
            uploadedFiles.add(selectedFiles.get(uploadIndex));
            uploadIndex++;
            // When the last entry is done, submitApply sends the answer and uploadIndex goes back
            // to 0 for the next submit.
            if (uploadIndex < selectedFiles.size()) {
                uploadFile(selectedFiles.get(uploadIndex).getType(), selectedFiles.get(uploadIndex).getPath(), selectedFiles.get(uploadIndex).isNet());
            } else {
                submitApply();

                int sz = uploadedFiles.size();
                uploadIndex = 0;
            }
        } else {
            // Local files are posted one at a time; the next upload starts only inside this
            // success callback, so the entries are sent in order and never overlap.
            ApiClient.uploadFile(type, path, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String result = new String(responseBody, "UTF-8");
                        FileUpResultModel fileUpResultModel = JsonParser.parseFileUpResult(result);

                        // The entry is rewritten in place with the server path and marked as being
                        // on the server, so if a later step fails, a retry skips uploading it
                        // again.
                        SendFileModel sendFileModel = selectedFiles.get(uploadIndex);
                        sendFileModel.setPath(fileUpResultModel.getPath());
                        sendFileModel.setType(fileUpResultModel.getType());
                        sendFileModel.setNet(true);

                        uploadedFiles.add(sendFileModel);
                        uploadIndex++;
                        if (uploadIndex < selectedFiles.size()) {
                            uploadFile(selectedFiles.get(uploadIndex).getType(), selectedFiles.get(uploadIndex).getPath(), selectedFiles.get(uploadIndex).isNet());
                        } else {
                            submitApply();

                            int sz = uploadedFiles.size();
                            uploadIndex = 0;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The chain stops here, uploadIndex returns to 0 and the add tile is restored;
                    // entries uploaded before the failure stay marked as being on the server.
                    progressDialog.dismiss();
                    uploadIndex = 0;
                    addPlaceholder();
                    photoAdapter.notifyDataSetChanged();
                    ToastUtil.show(YuanZhuoApplyTwoActivity.this, "图片上传失败");
                }
            });

        }

    }

    /**
     * Builds the content string from uploadedFiles and posts it with the summary text; it is
     * reached only after the upload chain finishes or when there are no attachments.
     */
    private void submitApply(){

        progressDialog.dismiss();

        String summary = summaryEditText.getText().toString();
        String content = "";
        // Each path gets the image!~! prefix and BASE_URL, and the results are joined by commas
        // with none after the last; for paths a.jpg and b.jpg this gives
        // image!~!BASE_URLa.jpg,image!~!BASE_URLb.jpg, and with no uploads it stays empty.
        for (int i = 0; i <uploadedFiles.size() ; i++) {
            if (uploadedFiles.size() - 1 == i){
                content += "image!~!" + ApiConfig.BASE_URL +uploadedFiles.get(i).getPath();
            } else {
                content += "image!~!" + ApiConfig.BASE_URL + uploadedFiles.get(i).getPath()+",";
            }

        }

        ApiClient.submitRoundTableAnswer(roundTableId, summary, content,  new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    // The reply is only parsed as JSON, not inspected; any body that parses counts
                    // as success and closes the screen with RESULT_OK.
                    JSONObject jsonObject = new JSONObject(result);
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body that is not valid JSON is treated as a failed submit, and the add
                    // tile is put back so the grid can be edited again.
                    addPlaceholder();
                    photoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                addPlaceholder();
                photoAdapter.notifyDataSetChanged();
                ToastUtil.show(YuanZhuoApplyTwoActivity.this, "提交失败");
            }
        });
    }


    /**
     * Draws selectedFiles directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectedFiles == null ? 0 : selectedFiles.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return selectedFiles.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            if (convertView == null) {
                // Recycled rows keep their image views in the tag, so they are not looked up
                // again.
                view = LayoutInflater.from(YuanZhuoApplyTwoActivity.this).inflate(R.layout.item_gv_yuanzhuo_apply, null);
                viewHolder = new ViewHolder();

                viewHolder.photoView = (ImageView) view.findViewById(R.id.iv_item_photos);
                viewHolder.tagView = (ImageView) view.findViewById(R.id.iv_item_photos_tag);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

            // The last row is the add tile; listeners are set again on every bind because rows are
            // recycled between the tile and the photos.
            if (selectedFiles.size() == position + 1) {
                viewHolder.tagView.setVisibility(View.GONE);
                viewHolder.photoView.setImageDrawable(getResources().getDrawable(R.drawable.icon_yuanzhuo_addphoto));
                viewHolder.photoView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        View.OnClickListener cameraClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The count includes the add tile, so a new photo is allowed while
                                // at most five are attached; for example, five photos plus the
                                // tile gives 6 and passes, while six photos give 7 and are
                                // refused.
                                if (selectedFiles.size() <= 6) {
                                    openCamera();
                                } else {
                                    ToastUtil.show(getApplicationContext(), "附件已达最大值");
                                }
                                chooseDialog.dismiss();
                            }
                        };
                        View.OnClickListener galleryClick = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (selectedFiles.size() <= 6) {
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), ImgFileListActivity.class);
                                    // Request code 1 sends the gallery result to the first branch
                                    // of onActivityResult.
                                    startActivityForResult(intent, 1);
                                } else {
                                    ToastUtil.show(getApplicationContext(), "附件已达最大值");
                                }

                                chooseDialog.dismiss();
                            }
                        };
                        // The dialog is stored before either button can be clicked, so the
                        // listeners above can dismiss it through the field.
                        chooseDialog = DialogUtil.showPickerDialog(YuanZhuoApplyTwoActivity.this, true, cameraClick, galleryClick, null);
                    }
                });

            } else {
                viewHolder.photoView.setImageBitmap(selectedFiles.get(position).getBitmap());

                viewHolder.tagView.setVisibility(View.GONE);
                String path = selectedFiles.get(position).getPath();
                final String imageUrl = path.indexOf("http://")!=-1 ? path:ApiConfig.BASE_URL+path;

                viewHolder.photoView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ImagePagerActivity.class);

                        String[] imageUrls = new String[1];
                        // Entries on the server open their full URL in the pager; local entries
                        // pass their file path unchanged.
                        if (selectedFiles.get(position).isNet()) {
                            imageUrls[0] = imageUrl;

                        } else {
                            imageUrls[0] = selectedFiles.get(position).getPath();
                        }


                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", 0);
                        startActivity(intent);
                    }
                });
            }

            return view;
        }


        class ViewHolder {
            ImageView photoView;
            ImageView tagView;
        }

    }
}
