/*
 * Lets the user choose a hospital by name and returns the choice to the calling activity. Each
 * edit that passes LoginChecker.isValid replaces hospitals with a new list whose first row is the
 * typed text with id -1. It then asks the server for matches and appends them to that same list. A
 * successful reply is used only if its list is still the current one, so typing ahead drops older
 * replies. Tapping any row, including the typed one, finishes with result code 12 and an extra of
 * the form name#id.
 */
package com.elroro.ophthalmology.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.bean.UserinfoSearchBean;
import com.elroro.ophthalmology.view.LoadingView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.LoginChecker;

public class SearchHospitalActivity extends BaseUserActivity{

    private LoadingView loadingView;
    private ListView listView;

    private ImageView searchreturn;
    private ImageView searchdelete;

    private EditText searchcenter;

    /**
     * Null until the first valid edit, and the adapter then reports zero rows. Each valid edit
     * swaps in a new list, and the identity of that list serves as the request token in
     * searchHospitals.
     */
    private ArrayList<UserinfoSearchBean> hospitals;
    private SearchHospitalAdapter adapter;


    /**
     * The exit transition is set only on API 21 and later. The view lookups in initViews and
     * initList need setContentView to run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setExitTransition(new Fade());
        }
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_search_hospital);

        initViews();
        initList();
    }

    private void initViews(){
        searchreturn=(ImageView) findViewById(R.id.titlesearch_left);
        searchdelete=(ImageView) findViewById(R.id.titlesearch_del);
        searchcenter=(EditText) findViewById(R.id.titlesearch_center);

        searchreturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        searchcenter.setHint("请输入医院名称");
        searchcenter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The delete icon is shown only while the box has text.
                if (editable.length() > 0) {
                    searchdelete.setVisibility(View.VISIBLE);
                } else {
                    searchdelete.setVisibility(View.GONE);
                }

                // An edit that fails this check leaves the previous list and its rows as they
                // were.
                if (LoginChecker.isValid(editable.toString())) {
                    hospitals = new ArrayList<>();

                    UserinfoSearchBean bean = new UserinfoSearchBean();
                    // The -1 id marks the row for the typed text itself. Typing Foo and picking
                    // this row returns Foo#-1.
                    bean.setId(-1);
                    bean.setName(editable.toString());
                    hospitals.add(bean);  //这一项用来新词条的创建自定义的

                    // The adapter is notified now so the typed row shows at once; the matches
                    // follow when the response is parsed.
                    adapter.notifyDataSetChanged();
                    searchHospitals(editable.toString());
                }
            }
        });

        searchdelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                searchdelete.setVisibility(View.GONE);
                searchcenter.setText("");
                // The null check covers a delete tap before any valid edit has created the list.
                if (hospitals != null) {
                    hospitals.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void initList(){
        loadingView = (LoadingView)findViewById(R.id.LoadingView);
        listView = (ListView) findViewById(R.id.lv_type_search);
        adapter = new SearchHospitalAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain ListView has no header row, so the position indexes hospitals directly.
                UserinfoSearchBean nameHospitalBean = hospitals.get(position);

                Intent intent = new Intent();
                // The caller receives the name and id joined by #, for example Name#37 for a
                // server match with id 37.
                intent.putExtra("SELECT_HOSPITAL_STR", nameHospitalBean.getName() + "#" + nameHospitalBean.getId());
                setResult(12, intent);
                finish();
            }
        });
    }



    private void showLoadingFailed() {
        loadingView.SetNetErro();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 搜索医院
     */
    private void searchHospitals(String hospital) {

        showLoading();
        // Captures the list this request belongs to. A newer edit replaces hospitals, and that
        // makes this request's success reply stale.
        final ArrayList<UserinfoSearchBean> target = hospitals;
        ApiClient.searchHospitals(hospital, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A stale reply returns early, so its matches never mix into a newer list.
                if (target != hospitals) {
                    return;
                }
                hideLoading();
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject dataObject = new JSONObject(result);
                    boolean isSuccess = dataObject.optBoolean("success");
                    if (isSuccess) {
                        //成功
                        JSONObject hospitalObject = dataObject.optJSONObject("data");
                        // Matches are appended after the typed row, which stays first. A typed row
                        // plus 3 matches shows 4 rows.
                        JSONArray hospitalArray = hospitalObject.optJSONArray("hospitals");
                        int count = hospitalArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject hospitalItemObject = hospitalArray.optJSONObject(i);
                            UserinfoSearchBean nameHospitalBean = new UserinfoSearchBean();
                            nameHospitalBean.setId(hospitalItemObject.optInt("id"));
                            nameHospitalBean.setName(hospitalItemObject.optString("name"));
                            hospitals.add(nameHospitalBean);
                        }

                        // The typed row was already shown before the request. This update adds the
                        // matches below it.
                        adapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    // Decoding and parsing errors are printed here, and the typed row stays as the
                    // only entry.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // A failed request switches loadingView to its network-error state.
                showLoadingFailed();
            }
        });

    }

    @SuppressLint("InflateParams")
    class SearchHospitalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while hospitals is still null, before the first valid edit.
            return hospitals == null ? 0 : hospitals.size();
        }

        @Override
        public Object getItem(int position) {
            return hospitals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchHospitalViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new SearchHospitalViewHolder();
                // Rows are inflated only when no recycled view is given. Recycled rows reuse the
                // holder kept in their tag.
                convertView = LayoutInflater.from(SearchHospitalActivity.this).inflate(R.layout.select_hospital_item, null);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.textView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SearchHospitalViewHolder) convertView.getTag();
            }

            UserinfoSearchBean nameHospitalBean = hospitals.get(position);
            viewHolder.nameText.setText(nameHospitalBean.getName());

            return convertView;
        }

        class SearchHospitalViewHolder {
            TextView nameText;
        }
    }

}
