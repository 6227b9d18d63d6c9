/*
 * Shows the toolbox home screen for the signed-in doctor: a header with avatar, name and a
 * schedule line, three entry rows, and a list of popular items loaded from the server. onCreate
 * reads the "auth" extra into isVerified before anything else, and that value later gates the
 * third entry row and every favourite tap. loadData fetches the list asynchronously, parses each
 * JSON entry into a bean held in array, and then installs a fresh HuanjiaoAdapter that reads array
 * for its count and rows. Tapping a row opens WebViewActivity with that bean's webLink. Tapping a
 * row's favourite label flips the bean's flag in place, updates the row at once, and calls
 * collectItem or uncollectItem.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.elroro.ophthalmology.activity.WebViewActivity;
import com.elroro.ophthalmology.activity.suifang.JustLookJiahaoActivity;
import com.elroro.ophthalmology.bean.HuanjiaoDataListBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.ApiConfig;
import unnamed.ToastUtil;
import unnamed.UserSession;

public class ToolBoxHome extends BaseUserActivity implements View.OnClickListener{

    private TextView tv_docter_name,tv_docter_job,tv_tixing_content,
    tv_line1,tv_line2,tv_line3;
    private ImageView iv_docter_picture;
    private ListView lv_hot_huanjiao;
    private HuanjiaoAdapter adapter;
    /**
     * Stays null until the first response with a non-empty data array. The adapter, the row click
     * listener and collectItem's failure handler all read this same list by position or by id.
     */
    private ArrayList<HuanjiaoDataListBean> array;
    /**
     * Only the value 1 unlocks the third entry and favourite toggling; any other value blocks
     * both.
     */
    private int isVerified;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbox_home);
        // A missing extra yields 0, so the screen starts unverified unless the caller passes 1.
        isVerified = getIntent().getIntExtra("auth",0);
        // initViews must run first because it assigns lv_hot_huanjiao, which the loadData callback
        // hands the adapter to.
        initViews();
        initTitleViews();
        loadData();
    }

    private void initTitleViews() {
        TextView title =(TextView)findViewById(R.id.titlebar_centerview);
        title.setText("工具箱");
        ImageView left = (ImageView) findViewById(R.id.titlebar_leftview);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button right = (Button) findViewById(R.id.titlebar_rightview);
        // The button is hidden, so its click listener below only fires if something makes it
        // visible again.
        right.setVisibility(View.GONE);
        right.setBackgroundResource(R.drawable.icon_myws_setting);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(getApplicationContext(),",,,",Toast.LENGTH_SHORT);
            }
        });
    }

    private void initViews() {
        tv_docter_name = (TextView) findViewById(R.id.tv_docter_name);
        tv_docter_job = (TextView) findViewById(R.id.tv_docter_job);
        tv_tixing_content = (TextView) findViewById(R.id.tv_toolbox_tixing);
        iv_docter_picture = (ImageView) findViewById(R.id.iv_docter_picture);
        tv_line1 = (TextView) findViewById(R.id.tv_line_one);
        tv_line2 = (TextView) findViewById(R.id.tv_line_two);
        tv_line3 = (TextView) findViewById(R.id.tv_line_three);
        lv_hot_huanjiao = (ListView) findViewById(R.id.lv_hot_huanjiao);
        lv_hot_huanjiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent web = new Intent();
                // The list position indexes array directly, the same index the adapter uses in
                // getView and getItemId.
                web.putExtra("url",array.get(position).getWebLink());
                web.setClass(getApplicationContext(), WebViewActivity.class);
                startActivity(web);
            }
        });
        tv_line1.setOnClickListener(this);
        tv_line2.setOnClickListener(this);
        tv_line3.setOnClickListener(this);

        // The avatar URL is the image base URL followed by the stored avatar path.
        imageLoader.displayImage(ApiConfig.IMAGE_BASE_URL + UserSession.getAvatar(), iv_docter_picture);
        tv_docter_name.setText(UserSession.getName() + " 医生");
        // The schedule count is fixed text here and is not taken from any request.
        tv_tixing_content.setText("今日有0个日程");
    }

    @Override
    public void onClick(View v) {
        // The third case is last, so its missing break causes no fall-through.
        switch (v.getId()){
            case R.id.tv_line_one:
                Intent huanjiaoIntent = new Intent(getApplicationContext(),HuanjiaoHomeActivity.class);
                startActivity(huanjiaoIntent);
                break;
            case R.id.tv_line_two:
                Intent suifangIntent = new Intent(getApplicationContext(), SuiFangHomeActivity.class);
                startActivity(suifangIntent);
                break;
            case R.id.tv_line_three:
                // Unverified users get a toast instead of the screen, for example when the "auth"
                // extra was absent.
                if(isVerified == 1){
                    Intent jiahaoIntent = new Intent(getApplicationContext(), JustLookJiahaoActivity.class);
                    startActivity(jiahaoIntent);
                }else{
                    ToastUtil.show(getApplicationContext(),"请先通过审核再进行操作");
                }
        }
    }

    public void loadData(){
        ApiClient.getHuanjiaoList(true,true,0,0,0,"",new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject reObject = new JSONObject(result);
                    JSONArray data = reObject.optJSONArray("data");
                    // A response without a "data" array counts as length 0.
                    int length = data == null ? 0 : data.length();
                    // Only a non-empty array replaces the list. For example, "data":[] keeps the
                    // previous array, which is still null on the first load, so the list shows no
                    // rows.
                    if(data!=null&& length>0){
                        array = new ArrayList<HuanjiaoDataListBean>();
                        for (int i = 0;i<length;i++){
                            JSONObject obj = data.optJSONObject(i);
                            HuanjiaoDataListBean bean = new HuanjiaoDataListBean();
                            bean.setName(obj.optString("name"));
                            bean.setAuther(obj.optString("auther"));
                            // optBoolean, optInt and optString fall back to false, 0 and "" when a
                            // key is missing, so a bean is always built with defaults.
                            bean.setCollect(obj.optBoolean("collect"));
                            bean.setCreateDate(obj.optString("createDate"));
                            bean.setId(obj.optInt("id"));
                            bean.setInfo(obj.optString("info"));
                            bean.setTypeId(obj.optInt("typeId"));
                            bean.setTypeName(obj.optString("typeName"));
                            bean.setWebLink(obj.optString("webLink"));

                            array.add(bean);
                        }
                    }
                    // A new adapter is installed after every successful parse, even when no rows
                    // came back, because getCount treats a null array as 0.
                    adapter = new HuanjiaoAdapter();
                    lv_hot_huanjiao.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    class HuanjiaoAdapter extends BaseAdapter{

        @Override
        public int getCount() {

            // Reports 0 while no data has loaded, so the list asks for no rows.
            return array==null?0:array.size();
        }

        @Override
        public Object getItem(int position) {
            return array.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position; beans' server ids are not used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final HuanjiaoDataListBean item;
            // Recycled rows reuse the holder stored in their tag instead of looking their views up
            // again.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ToolBoxHome.this).inflate(R.layout.item_toolbox_hot_hj,null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_hot_hj_title);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_hot_hj_content);
                holder.tv_types = (TextView) convertView.findViewById(R.id.tv_hot_hj_types);
                holder.tv_shoucang = (TextView) convertView.findViewById(R.id.tv_hot_hj_shoucang);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            final Drawable shoucangYes = getResources().getDrawable(R.drawable.icon_toolbox_shoucang_yes);
            // setCompoundDrawables draws with these explicit bounds, so each favourite icon is 40
            // by 40 pixels whatever its intrinsic size.
            shoucangYes.setBounds(0, 0, 40,
                    40);
            final Drawable shoucangNo = getResources().getDrawable(R.drawable.icon_toolbox_shoucang_no);
            shoucangNo.setBounds(0, 0, 40,
                    40);
            holder.tv_shoucang.setCompoundDrawablePadding(10);
            Drawable drawableLeft = getResources().getDrawable(R.drawable.icon_toolbox_hot_title);
            drawableLeft.setBounds(0, 0, 30,
                    40);
            holder.tv_title.setCompoundDrawables(drawableLeft,null,null,null);
            holder.tv_title.setCompoundDrawablePadding(10);
            Drawable drawableTypes = getResources().getDrawable(R.drawable.icon_toolbox_hot_types);
            drawableTypes.setBounds(0,0,40,35);
            holder.tv_types.setCompoundDrawables(drawableTypes, null, null, null);
            holder.tv_types.setCompoundDrawablePadding(10);

            // The item is read fresh on each bind, so a recycled row always shows the bean at its
            // current position.
            item = array.get(position);
            holder.tv_title.setText(item.getName());
            holder.tv_content.setText(item.getInfo());
            if(item.isCollect()){
                holder.tv_shoucang.setText("已收藏");
                holder.tv_shoucang.setCompoundDrawables(shoucangYes,null,null,null);
            }else{
                holder.tv_shoucang.setText("收藏");
                holder.tv_shoucang.setCompoundDrawables(shoucangNo, null, null, null);
            }
            final ViewHolder finalHolder = holder;
            // The listener is replaced on every bind, so a recycled row's label acts on its
            // current item and not on one bound earlier.
            holder.tv_shoucang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag and the row change at once, without waiting for the request. A
                    // failed favourite request changes them back.
                    if(isVerified==1){
                        // The flag is read at tap time, so repeated taps alternate between
                        // uncollect and collect.
                        if(item.isCollect()){
                            item.setCollect(false);
                            // The request is sent before the label changes, and its reply arrives
                            // later on the callback.
                            uncollectItem(item.getId());
                            finalHolder.tv_shoucang.setText("收藏");
                            finalHolder.tv_shoucang.setCompoundDrawables(shoucangNo, null, null, null);
                        }else{
                            item.setCollect(true);
                            collectItem(item.getId());
                            finalHolder.tv_shoucang.setText("已收藏");
                            finalHolder.tv_shoucang.setCompoundDrawables(shoucangYes,null,null,null);
                        }
                    }else {
                        ToastUtil.show(getApplicationContext(), "请等待通过验证",Toast.LENGTH_SHORT);
                    }
                }
            });


            holder.tv_types.setText(item.getTypeName());

            return convertView;
        }
    }

    class ViewHolder{
        TextView tv_title,tv_content,tv_types,tv_shoucang;
    }

    /**
     * The response is decoded but not read. A failure restores the uncollected state of the
     * item and tells the user.
     */
    private void collectItem(final int id){
        // The id is captured as final so the failure callback can find the bean again after the
        // request returns.
        ApiClient.collectHuanjiao(id,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every bean with a matching id is reset, not only the one that was tapped.
                for (HuanjiaoDataListBean bean : array) {
                    if (bean.getId() == id) {
                        bean.setCollect(false);
                    }
                }
                // Rebinding all rows makes the restored flag show "收藏" and the empty icon again.
                adapter.notifyDataSetChanged();
                ToastUtil.show(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Neither success nor failure affects the row state already shown.
     */
    private void uncollectItem(int id){
        // This sends the uncollect request for the id; the row was already switched to "收藏" by the
        // caller.
        ApiClient.uncollectHuanjiao(id,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody,"UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

}
