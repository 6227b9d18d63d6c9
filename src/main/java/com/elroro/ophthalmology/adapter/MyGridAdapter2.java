/*
 * Fills a grid with attachments of three kinds, chosen by SendFileModel.getType(): 0 is an image,
 * 1 audio and 2 video. Each kind gets its own thumbnail, overlay and duration label, plus a click
 * action that opens ImagePagerActivity, MediaPlayerDemo_Audio or MediaPlayerDemo_Video. All cells
 * share one delete-mode flag. A long press, when enabled, toggles the flag and redraws the grid.
 * While the flag is on, cell clicks are ignored and each cell's delete button reports its position
 * through OnDeleteItem. Binding an audio or video cell also starts its download.
 */
package com.elroro.ophthalmology.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.ImagePagerActivity;
import com.elroro.ophthalmology.activity.MediaPlayerDemo_Audio;
import com.elroro.ophthalmology.activity.MediaPlayerDemo_Video;
import com.elroro.ophthalmology.download.DownloadUtils;
import com.elroro.ophthalmology.model.SendFileModel;
import com.elroro.ophthalmology.utils.Constant;
import com.elroro.ophthalmology.utils.FileUtils;
import com.elroro.ophthalmology.utils.ImageUtil;
import com.elroro.ophthalmology.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.visionly.doctor.R;

import java.util.List;

public class MyGridAdapter2 extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Activity mContext;
    /**
     * This is the caller's list by reference, so any change the caller makes to it shows up after
     * notifyDataSetChanged().
     */
    private List<SendFileModel> uri;
    private OnDeleteItem mOnDeleteItem;
    /**
     * Delete mode for the whole grid. When true, every cell shows its delete button and the
     * open-on-click handlers do nothing.
     */
    private boolean mIsShowDeleteIcon = false;
    private AnimateFirstDisplayListener mAnimateFirstDisplayListener;
    /**
     * Decides whether getView attaches the long-press listener that toggles delete mode.
     */
    private boolean isCanDelete = false;
    /**
     * When true, audio and video are played from the model's own path and marked as local ("isnet"
     * false), without checking the download directory.
     */
    private boolean isNewBC = false;

    /**
     * @param context             上下文
     * @param longClickCanDel     是否长按 开始删除图标
     * @param onDeleteItem        删除 点击 事件 回调
     */
    public MyGridAdapter2(List<SendFileModel> uri, Activity context, boolean isShowDeleteIcon, boolean longClickCanDel, boolean isFromConversatoins, OnDeleteItem onDeleteItem) {
        this.mContext = context;
        this.uri = uri;
        mLayoutInflater = LayoutInflater.from(context);
        mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
        this.mIsShowDeleteIcon = isShowDeleteIcon;
        this.mOnDeleteItem = onDeleteItem;
        // This overwrites the value copied from isShowDeleteIcon a few lines above, so delete mode
        // always starts off.
        mIsShowDeleteIcon = false;
        isCanDelete = longClickCanDel;
        isNewBC = isFromConversatoins;
    }

    @Override
    public int getCount() {
        return uri.size();
    }

    @Override
    public Object getItem(int position) {
        return uri.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyGridViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new MyGridViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.gushi_gridview_item2, parent, false);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
            viewHolder.imageView_qian = (ImageView) convertView.findViewById(R.id.album_image_qian);
            viewHolder.root = (RelativeLayout) convertView.findViewById(R.id.root);
            viewHolder.delete = (Button) convertView.findViewById(R.id.item_grida_bt);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.duration);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyGridViewHolder) convertView.getTag();
        }
        // A long press on any cell flips the shared flag and redraws every cell, which shows or
        // hides all delete buttons at once.
        if (isCanDelete) {
            viewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (mIsShowDeleteIcon) {
                        mIsShowDeleteIcon = false;
                    } else {
                        mIsShowDeleteIcon = true;
                    }
                    notifyDataSetChanged();
                    return true;
                }
            });
        }


        final SendFileModel sendFileModel = uri.get(position);
        if (sendFileModel.getType() == 0) {// 0表示图片
            if (sendFileModel.isNet()) {
                ImageLoader.getInstance().displayImage(Constant.SERVER_HOST + sendFileModel.getPath(), viewHolder.imageView, ImageUtil.getImageOptions(), mAnimateFirstDisplayListener);
            } else {
                viewHolder.imageView.setImageBitmap(sendFileModel.getBitmap());
            }
            // Recycled cells may still show a play overlay or duration from an audio or video
            // item, so an image cell hides both.
            viewHolder.imageView_qian.setVisibility(View.GONE);
            viewHolder.duration.setVisibility(View.GONE);

            viewHolder.root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!mIsShowDeleteIcon) {
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        // Passes a one-element array with index 0, so the pager opens showing just
                        // this image. Remote paths get the server prefix; local paths are passed
                        // unchanged.
                        String[] uri = new String[1];
                        if (sendFileModel.isNet()) {
                            uri[0] = Constant.SERVER_HOST + sendFileModel.getPath();
                        } else {
                            uri[0] = sendFileModel.getPath();
                        }
                        intent.putExtra("image_urls", uri);
                        intent.putExtra("image_index", 0);
                        mContext.startActivity(intent);
                    }
                }
            });
        } else if (sendFileModel.getType() == 1) {// 1表示音頻
            // Starts the audio download with type argument 1 each time this cell is bound; the
            // video branch passes 0 instead.
            DownloadUtils.download(Constant.SERVER_HOST + sendFileModel.getPath(), 1, mContext, null);
            // The recycled view may have a pending image load from an earlier image item.
            // Cancelling it, then clearing the drawable, keeps the grey audio background from
            // being overwritten.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(null);
            viewHolder.imageView.setBackgroundColor(Color.parseColor("#797979"));
            viewHolder.imageView_qian.setVisibility(View.VISIBLE);
            viewHolder.imageView_qian.setBackgroundResource(R.drawable.ly_play);
            viewHolder.duration.setVisibility(View.VISIBLE);
            // Audio has no empty check, so getDuration() must hold a number that Long.parseLong
            // accepts, or binding throws NumberFormatException.
            viewHolder.duration.setText(TimeUtils.format(Long.parseLong(sendFileModel.getDuration())));
            viewHolder.root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!mIsShowDeleteIcon) {
                        Intent intent = new Intent();
                        // Evaluates as (file exists && download status) || isNewBC. The file is
                        // looked up as the download audio directory plus the part of the path
                        // after the last '/'. For example, "x/y/a.mp3" gives "a.mp3". A path with
                        // no '/' gives lastIndexOf -1, so the whole path is used.
                        if (FileUtils.isFileExist1(FileUtils.getDownloadAudioPath() + sendFileModel.getPath().substring(sendFileModel.getPath().lastIndexOf("/") + 1)) && DownloadUtils.getDownloadMG(mContext).getDownStatus(Constant.SERVER_HOST + sendFileModel.getPath()) || isNewBC) {
                            intent.putExtra("isnet", false);
                        } else {
                            intent.putExtra("isnet", true);
                        }
                        intent.putExtra("uri_path", sendFileModel.getPath());
                        if (isNewBC) {
                            intent.putExtra("path", sendFileModel.getPath());
                        } else {
                            // Without isNewBC, the player gets the local download location
                            // computed the same way as in the existence check, while "uri_path"
                            // still carries the original relative path.
                            intent.putExtra("path", FileUtils.getDownloadAudioPath() + sendFileModel.getPath().substring(sendFileModel.getPath().lastIndexOf("/") + 1));
                        }
                        intent.setClass(mContext, MediaPlayerDemo_Audio.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        } else if (sendFileModel.getType() == 2) { // 2表示视屏
            // Starts the video download with type argument 0 on every bind, mirroring the audio
            // branch.
            DownloadUtils.download(Constant.SERVER_HOST + sendFileModel.getPath(), 0, mContext, null);
            // With no bitmap on the model, the thumbnail is loaded from the server prefix plus
            // getShortcut_url().
            if (sendFileModel.getBitmap() == null) {
                ImageLoader.getInstance().displayImage(Constant.SERVER_HOST + sendFileModel.getShortcut_url(), viewHolder.imageView, ImageUtil.getImageOptions(), mAnimateFirstDisplayListener);
            } else {
                viewHolder.imageView.setImageBitmap(sendFileModel.getBitmap());
            }
            viewHolder.duration.setVisibility(View.VISIBLE);
            // Unlike audio, an empty or null duration here just hides the label instead of being
            // parsed.
            if (!TextUtils.isEmpty(sendFileModel.getDuration())) {
                viewHolder.duration.setText(TimeUtils.format(Long.parseLong(sendFileModel.getDuration())));
            } else {
                viewHolder.duration.setVisibility(View.GONE);
            }
            viewHolder.imageView_qian.setVisibility(View.VISIBLE);
            viewHolder.imageView_qian.setBackgroundResource(R.drawable.sp_play);

            viewHolder.root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!mIsShowDeleteIcon) {

                        Intent intent = new Intent();
                        // Same rule as the audio branch, but checked against the download video
                        // directory.
                        if (FileUtils.isFileExist1(FileUtils.getDownloadVideoPath() + sendFileModel.getPath().substring(sendFileModel.getPath().lastIndexOf("/") + 1)) && DownloadUtils.getDownloadMG(mContext).getDownStatus(Constant.SERVER_HOST + sendFileModel.getPath()) || isNewBC) {
                            intent.putExtra("isnet", false);
                        } else {
                            intent.putExtra("isnet", true);
                        }
                        intent.putExtra("uri_path", sendFileModel.getPath());
                        if (isNewBC) {
                            intent.putExtra("path", sendFileModel.getPath());
                        } else {
                            intent.putExtra("path", FileUtils.getDownloadVideoPath() + sendFileModel.getPath().substring(sendFileModel.getPath().lastIndexOf("/") + 1));
                        }
                        intent.setClass(mContext, MediaPlayerDemo_Video.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        // Runs for every type. It sets the delete button's visibility on each bind, so recycled
        // cells never keep a stale state.
        if (mIsShowDeleteIcon) {
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("position-------->" + position);
                    // The final position captured at bind time goes to the callback. The redraw
                    // afterwards shows whatever the callback did to the shared list.
                    mOnDeleteItem.onDeleteOk(position);
                    notifyDataSetChanged();
                }
            });
        } else {
            viewHolder.delete.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Callback for the delete button; it receives the grid position of the tapped cell.
     */
    public interface OnDeleteItem {
        void onDeleteOk(int position);
    }

    private static class MyGridViewHolder {
        ImageView imageView;
        ImageView imageView_qian;
        Button delete;
        TextView duration;
        RelativeLayout root;
    }

}
