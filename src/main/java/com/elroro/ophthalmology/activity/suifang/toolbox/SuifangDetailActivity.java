/*
 * Shows one follow-up plan from the intent as read-only timeline rows and offers one action chosen
 * by the intent extras. onCreate reads the plan, openId, ForImprot and From_My before initTitleBar
 * and initViews, because both branch on them. The bottom button does one of three things. In
 * import mode it returns the plan to the caller. Otherwise linkPlan posts the plan's rows as a new
 * plan, and when openId is set and the user confirms, it then links the new plan to openId. The
 * title-bar button deletes the plan when From_My is set. Successful actions finish the screen,
 * after setting RESULT_OK or sending a refresh broadcast.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.DialogUtil;
import unnamed.SuifangItem;
import unnamed.SuifangPlanData;
import unnamed.ToastUtil;

/**
 * 随访列表详细信息页
 */
public class SuifangDetailActivity extends BaseUserActivity implements View.OnClickListener {
    
    /**
     * Replaced in onCreate by the serialized intent extra, so this empty instance only exists
     * until then.
     */
    private SuifangPlanData suifangData = new SuifangPlanData();
    private TextView selectButton;
    /**
     * Rows of the plan, taken from the extra. Null when the extra is absent, and both the adapter
     * count and linkPlan treat null as no rows.
     */
    private ArrayList<SuifangItem> planList;
    private ListView listView;
    private TextView titleView;
    private TextView typeView;
    private SuifangPlanAdapter planAdapter;
    private boolean fromImport;
    private boolean fromMy;
    /**
     * Kept in a field so the dialog's own confirm handler can dismiss it after starting linkPlan.
     */
    private AlertDialog confirmDialog;
    private String openId; // 不为空时为关联随访方案模式
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suifang_detail);
        
        suifangData = (SuifangPlanData)getIntent().getSerializableExtra("sfDatas_position");
        openId = getIntent().getStringExtra("openId");
        
        if (suifangData != null) {
            planList = suifangData.getPlanList();
        }
        
        fromImport = getIntent().getBooleanExtra("ForImprot", false);
        fromMy = getIntent().getBooleanExtra("From_My", false);
        
        // Both setup methods run after every extra is read, since button text, visibility and the
        // delete handler depend on fromMy, fromImport and openId.
        initTitleBar();
        initViews();
    }
    
    /**
     * 初始化页面元素
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_createsf_detail);
        planAdapter = new SuifangPlanAdapter();
        listView.setAdapter(planAdapter);
        selectButton = (TextView) findViewById(R.id.tv_select_this_sf);
        
        if (fromImport) {
            selectButton.setText("导入随访方案");
        } else {
            selectButton.setText("选为我的方案");
        }
        
        if (fromMy) {
            selectButton.setVisibility(View.GONE);
        } else {
            selectButton.setVisibility(View.VISIBLE);
        }
        
        // Runs after the From_My check so link mode wins. For example, with From_My true and
        // openId set, the button is still shown and labelled for linking.
        if (!TextUtils.isEmpty(openId)) {
            selectButton.setVisibility(View.VISIBLE);
            selectButton.setText("关联随访方案");
        }
        
        titleView = (TextView) findViewById(R.id.tv_suifang_detail_title);
        typeView = (TextView) findViewById(R.id.tv_suifang_detail_type);
        titleView.setText(suifangData.getName());
        typeView.setText(suifangData.getTypeName());
        selectButton.setOnClickListener(this);
    }
    
    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.titlebar_centerview);
        title.setText("随访方案");
        Button rightBtn = (Button) findViewById(R.id.titlebar_rightview);
        
        // Only From_My mode gets a text delete button. The background is cleared so the text
        // replaces any icon.
        if (this.fromMy) {
            rightBtn.setBackgroundResource(0);
            rightBtn.setText("删除");
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The numeric id is turned into a String by concatenating it with an empty
                    // string.
                    deletePlan("" + suifangData.getId());
                }
            });
        } else {
            rightBtn.setVisibility(View.GONE);
        }
        
        // Link mode hides the delete button even when From_My is also set.
        if (!TextUtils.isEmpty(openId)) {
            rightBtn.setVisibility(View.GONE);
        }
        
        ImageView leftImage = (ImageView) findViewById(R.id.titlebar_leftview);
        leftImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SuifangDetailActivity.this.finish();
            }
        });
    }
    
    /**
     * 删除随访方案
     */
    private void deletePlan(String sfId) {
        // Asks the server to delete the plan and reads a JSON body with a success flag. On success
        // it toasts, broadcasts the com.toRefrash.sf action so listening screens can reload, and
        // closes. Otherwise it shows the server's msg. A body that fails to decode or parse is
        // only printed, and the screen stays open.
        ApiClient.deleteSuifangPlan(sfId, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(str);
                    
                    if (json.optBoolean("success")) {
                        ToastUtil.show(getApplicationContext(), "已删除随访", 0);
                        Intent intent = new Intent();
                        intent.setAction("com.toRefrash.sf");
                        sendBroadcast(intent);
                        SuifangDetailActivity.this.finish();
                    } else {
                        ToastUtil.show(getApplicationContext(), json.optString("msg"), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.show(getApplicationContext(), "删除随访失败", 0);
            }
        });
        
    }
    
    /**
     * Finishes directly, so no result is set on back.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    
    @Override
    public void onClick(View v) {
        
        // openId is checked first, so link mode overrides import mode. Otherwise the plan is
        // copied into the user's list without linking.
        if (v.getId() == R.id.tv_select_this_sf) {
            
            if (!TextUtils.isEmpty(openId)) {
                // Linking replaces any plan already linked, so it needs confirmation. Only the 是
                // button's handler starts linkPlan(true).
                confirmDialog = DialogUtil.showConfirmDialog(SuifangDetailActivity.this, false, "关联随访方案，若已关联过将会替换之前随访方案，是否关联?", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        linkPlan(true);
                        confirmDialog.dismiss();
                    }
                }, "否", "是");
            } else if (fromImport) {
                // Import mode returns the plan object under the same key it arrived with, and
                // makes no network call.
                Intent intent = new Intent();
                intent.putExtra("sfDatas_position", suifangData);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                linkPlan(false);
            }
            
        }
    }
    
    /**
     * Serializes the rows as day#info pairs, each followed by a comma, and keeps only rows whose
     * day and info are both non-empty. For example, rows (7, 复查) and (30, empty) give "7#复查,". If
     * nothing is kept, a toast is shown and no request is sent. Otherwise the plan is created with
     * the original name and type. When link is true, a second request then links the created
     * plan's id to openId. Each step reports the server's msg when its success flag is false.
     */
    private void linkPlan(final boolean link) {
        String datas = "";
        
        if (planList != null) {
            int size = planList.size();
            
            // By this point size > 0 is the only condition that can fail.
            if (planList != null && size > 0) {
                datas = "";
                
                for (int i = 0; i < size; i++) {
                    
                    if (!TextUtils.isEmpty(planList.get(i).getDay()) && !TextUtils.isEmpty(planList.get(i).getInfo())) {
                        
                        //有效随访数据拼接
                        String add = planList.get(i).getDay() + "#" + planList.get(i).getInfo() + ",";
                        datas += add;
                    }
                    
                }
                
            }
            
        }
        
        if (TextUtils.isEmpty(datas)) {
            ToastUtil.show(getApplicationContext(), "此随访无效，不可关联", 0);
            return;
        }
        
        ApiClient.addSuifangPlan(suifangData.getName(), suifangData.getType(), datas, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(str);
                    
                    if (json.optBoolean("success")) {
                        // Id of the plan just created. optInt yields 0 if the field is missing,
                        // and that value is still sent to the link request.
                        int id = json.optInt("id");
                        
                        if (link) {
                            
                            ApiClient.linkSuifangPlan(openId, id, new AsyncHttpResponseHandler() {
                                
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    
                                    try {
                                        String str2 = new String(responseBody, "UTF-8");
                                        JSONObject json2 = new JSONObject(str2);
                                        
                                        if (json2.optBoolean("success")) {
                                            ToastUtil.show(getApplicationContext(), "关联随访成功", 0);
                                            // RESULT_OK carries no data here, unlike the import
                                            // branch.
                                            setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            ToastUtil.show(getApplicationContext(), json2.optString("msg"), 0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    ToastUtil.show(getApplicationContext(), "关联随访失败", 0);
                                    
                                }
                            });
                            
                        } else {
                            ToastUtil.show(getApplicationContext(), "已添加至我的随访列表", 0);
                            setResult(RESULT_OK);
                            finish();
                        }
                        
                    } else {
                        ToastUtil.show(getApplicationContext(), json.optString("msg"), 0);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.show(getApplicationContext(), "添加随访失败", 0);
            }
        });
    }
    
    /**
     * Renders the plan rows read-only as a vertical timeline with connector lines.
     */
    class SuifangPlanAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return planList == null ? 0 : planList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return planList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetailViewHolder holder = null;
            
            if (convertView == null) {
                holder = new DetailViewHolder();
                convertView = LayoutInflater.from(SuifangDetailActivity.this).inflate(R.layout.item_createsf_list, null);
                holder.statusView = (ImageView) convertView.findViewById(R.id.iv_createsf_status);
                holder.deleteView = (TextView) convertView.findViewById(R.id.iv_delete_sf);
                holder.firstLineView = (View) convertView.findViewById(R.id.view_white_for_firstline);
                holder.timeEdit = (EditText) convertView.findViewById(R.id.tv_createsf_time);
                holder.infoEdit = (EditText) convertView.findViewById(R.id.tv_createsf_info);
                holder.lastLineView = (View) convertView.findViewById(R.id.view_gone_with_last);
                holder.lineView = (View) convertView.findViewById(R.id.view_left_line);
                convertView.setTag(holder);
            } else {
                holder = (DetailViewHolder) convertView.getTag();
            }
            
            // The row layout includes delete and edit controls. They are hidden and disabled here
            // so recycled rows never become editable.
            holder.deleteView.setVisibility(View.GONE);
            holder.timeEdit.setEnabled(false);
            holder.infoEdit.setEnabled(false);
            SuifangItem item = planList.get(position);
            
            if (item.getDay() != null) {
                // The day value gets the 天后 suffix, so "7" is shown as 7天后.
                holder.timeEdit.setText(item.getDay() + "天后");
            } else {
                holder.timeEdit.setText("");
            }
            
            if (item.getInfo() != null) {
                holder.infoEdit.setText(item.getInfo());
            } else {
                holder.infoEdit.setText("");
            }
            
            //首行不同设置
            if (position != 0) {
                holder.statusView.setBackgroundResource(R.drawable.icon_createsf_p);
                holder.firstLineView.setVisibility(View.GONE);
            } else {
                holder.statusView.setBackgroundResource(R.drawable.icon_createsf_newp);
                holder.firstLineView.setVisibility(View.VISIBLE);
            }
            
            // Only the final row shows the bottom segment. An empty list never reaches here
            // because getCount is 0.
            if (position == planList.size() - 1) {
                holder.lastLineView.setVisibility(View.VISIBLE);
            } else {
                holder.lastLineView.setVisibility(View.GONE);
            }
            
            // 按测量的行高设置左侧连线高度
            convertView.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so this is the row's content height before
            // the connector heights are changed.
            int height = convertView.getMeasuredHeight();
            
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.lineView.getLayoutParams();
            params.height = height;
            holder.lineView.setLayoutParams(params);
            
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.lastLineView.getLayoutParams();
            // The last-row segment is 25 pixels shorter than the row. For example, a 120 px row
            // gets a 95 px segment.
            params2.height = height - 25;
            holder.lastLineView.setLayoutParams(params2);
            
            return convertView;
        }
    }
    
    /**
     * Caches the row's child views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    class DetailViewHolder {
        ImageView statusView;
        TextView deleteView;
        View firstLineView;
        EditText timeEdit;
        EditText infoEdit;
        View lastLineView;
        View lineView;
    }
}
