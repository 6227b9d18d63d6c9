/*
 * Fetches the server's plans of one type and lets the user pick one to view in
 * SuifangDetailActivity in import mode. onCreate reads the type and its display name, sets up the
 * title and the list click listener, then requests up to 15 plans starting at position 0. The
 * response is parsed into SuifangPlanData objects, each with its own SuifangItem rows, and a new
 * adapter is attached. A tap starts the detail screen with FLAG_ACTIVITY_FORWARD_RESULT and closes
 * this list, so the detail screen's result goes to this screen's caller.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.content.Intent;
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

import com.elroro.ophthalmology.activity.BaseUserActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.SuifangItem;
import unnamed.SuifangPlanData;
import unnamed.ToastUtil;

/**
 * 系统已有同一类型随访方案列表
 */
public class SuifangWhichOneTypeActivity extends BaseUserActivity {
    
    /**
     * Type id sent with the plan request; defaults to 0 when the extra is missing.
     */
    private int type;
    private String typeName;
    /**
     * Scratch list reused while parsing. It is reset for each plan so plans without rows store
     * null rather than the previous plan's rows.
     */
    private ArrayList<SuifangItem> planList;
    private ListView listView;
    private TypeAdapter typeAdapter;
    /**
     * Backing data for the adapter; tap positions index into it directly.
     */
    private ArrayList<SuifangPlanData> suifangList = new ArrayList<SuifangPlanData>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suifang_whichone_type);
        type = getIntent().getIntExtra("type", 0);
        typeName = getIntent().getStringExtra("type_name");
        
        initTitleBar();
        initList();
        loadPlans(0, 15, type); // 从接口获取该类型的网络方案
    }
    
    /**
     * 初始化list数据
     */
    private void initList() {
        listView = (ListView) findViewById(R.id.lv_whichon_type);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("sfDatas_position", suifangList.get(position));
                intent.putExtra("ForImprot", true);
                // Forwarding the result lets the detail screen's RESULT_OK and plan reach this
                // screen's caller. That is why this screen finishes right after starting it.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.setClass(getApplicationContext(), SuifangDetailActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    
    /**
     * For request code 99 with RESULT_OK and non-null data, passes the data unchanged to this
     * screen's caller and closes. Other results are ignored apart from the superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        if (resultCode == RESULT_OK && data != null) {
            
            if (requestCode == 99) {
                setResult(RESULT_OK, data);
                finish();
            }
            
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.titlebar_centerview);
        title.setText(typeName);
        Button rightBtn = (Button) findViewById(R.id.titlebar_rightview);
        rightBtn.setVisibility(View.GONE);
        
        ImageView leftImage = (ImageView) findViewById(R.id.titlebar_leftview);
        leftImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SuifangWhichOneTypeActivity.this.finish();
            }
        });
    }
    
    class TypeViewHolder {
        TextView nameView;
        TextView timeView;
        TextView typesView;
    }
    
    class TypeAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return suifangList == null ? 0 : suifangList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return suifangList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeViewHolder holder = null;
            
            if (convertView == null) {
                holder = new TypeViewHolder();
                convertView = LayoutInflater.from(SuifangWhichOneTypeActivity.this).inflate(R.layout.item_suifang_list, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_suifang_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_suifang_time);
                holder.typesView = (TextView) convertView.findViewById(R.id.tv_suifang_types);
                convertView.setTag(holder);
            } else {
                holder = (TypeViewHolder) convertView.getTag();
            }
            
            SuifangPlanData bean = suifangList.get(position);
            holder.nameView.setText(bean.getName());
            holder.timeView.setText(bean.getInTime());
            holder.typesView.setText(bean.getTypeName());
            return convertView;
        }
    }
    
    /**
     * fromPos and len select the page window. The first argument is passed through to the request
     * unchanged.
     */
    private void loadPlans(int fromPos, int len, int type) {
        ApiClient.getSuifangPlans(1, fromPos, len, type, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared before parsing, so the list only holds this response. If parsing then
                // throws, the adapter is not reattached.
                suifangList.clear();
                
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject json = new JSONObject(str);
                    
                    if (json.optBoolean("success")) {
                        JSONArray array = json.optJSONArray("data");
                        // A missing data array counts as zero plans, leaving the list empty.
                        int size = array == null ? 0 : array.length();
                        
                        if (array != null && size > 0) {
                            
                            for (int i = 0; i < size; i++) {
                                SuifangPlanData data = new SuifangPlanData();
                                JSONObject ob = array.optJSONObject(i);
                                String title = ob.optString("name");
                                int id = ob.optInt("id");
                                String inTime = ob.optString("inTime");
                                boolean isSelfAdd = ob.optBoolean("selected");
                                int type = ob.optInt("type");
                                String typeName = ob.optString("typename");
                                data.setName(title);
                                data.setId(id);
                                data.setInTime(inTime);
                                data.setSelected(isSelfAdd);
                                data.setType(type);
                                data.setTypeName(typeName);
                                JSONArray planArr = ob.optJSONArray("plan");
                                int planSize = planArr == null ? 0 : planArr.length();
                                // Without this reset, a plan with no plan array would reuse the
                                // previous plan's rows.
                                planList = null;
                                
                                //解析方案列表
                                if (planArr != null && planSize > 0) {
                                    planList = new ArrayList<SuifangItem>();
                                    
                                    for (int j = 0; j < planSize; j++) {
                                        JSONObject planObj = planArr.optJSONObject(j);
                                        int itemId = planObj.optInt("id");
                                        // sdata becomes the row text and sname the day, which the
                                        // detail screen shows with the 天后 suffix.
                                        String infoStr = planObj.optString("sdata");
                                        String day = planObj.optString("sname");
                                        SuifangItem item = new SuifangItem();
                                        item.setId(itemId);
                                        item.setInfo(infoStr);
                                        item.setDay(day);
                                        planList.add(item);
                                    }
                                    
                                }
                                
                                data.setPlanList(planList);
                                suifangList.add(data);
                            }
                            
                        }
                        
                        // A fresh adapter is attached after every successful response, even an
                        // empty one, so the list always matches the latest data.
                        typeAdapter = new TypeAdapter();
                        listView.setAdapter(typeAdapter);
                        
                    } else {
                        // A false success flag only shows a toast and leaves the cleared list
                        // without a new adapter.
                        ToastUtil.show(SuifangWhichOneTypeActivity.this, "联网失败", 0);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            // A network failure is silent and leaves whatever list was already shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                
            }
        });
    }
}
