/*
 * Shows a server-loaded list of entries that can be filtered by type or keyword, and opens a
 * tapped entry in WebADActivity. Every reload goes through loadList. It asks ApiClient for the
 * list, rebuilds items, fills types only while that list is empty, attaches new adapters to both
 * ListViews, and then passes types to the listener. The results list and the type picker share one
 * area, and onClick and the type-row handler switch which of the two is visible. setSource
 * supplies the values copied into the extras when an entry is opened, and setListener registers
 * who receives types after each successful load.
 */
package com.elroro.ophthalmology.activity.suifang.toolbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elroro.ophthalmology.activity.WebADActivity;
import com.elroro.ophthalmology.bean.HuanjiaoDataListBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.visionly.doctor.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.SuiFangType;
import unnamed.OnListLoadedListener;
import unnamed.ApiClient;
import unnamed.ToastUtil;

/**
 * Implements View.OnClickListener itself so the three header buttons share one dispatch in
 * onClick, chosen by view id.
 */
public class HuanjiaoLibraryFragment extends Fragment implements View.OnClickListener {

    private EditText   searchText;
    private ListView   resultList;
    private ListView   typeList;
    private TextView   searchButton;
    private TextView   searchButtonNo;
    private TextView   selectTypeButton;
    private TypeAdapter typeAdapter;
    private boolean    typeSelecting;
    private ContentAdapter contentAdapter;
    /**
     * Rows read by ContentAdapter through this field; loadList may replace the list object, so
     * adapters must not cache their own reference to it.
     */
    private ArrayList<HuanjiaoDataListBean> items        = new ArrayList<HuanjiaoDataListBean>();
    /**
     * Filter categories, filled from the first successful response that carries a typeList and
     * kept across later loads, so their selected flags survive reloads.
     */
    private ArrayList<SuiFangType> types        = new ArrayList<SuiFangType>();
    /**
     * Receives types after every successful load; may be null, in which case nothing is notified.
     */
    private OnListLoadedListener   listener;
    /**
     * Set through setSource and forwarded as the "to" extra when a result row is opened.
     */
    private String from;
    /**
     * Set through setSource; only when true is the "liaotian" extra added to the opened entry's
     * intent.
     */
    private boolean fromChat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_toolbox_huanjiao, container, false);
        searchText = (EditText) view.findViewById(R.id.et_search_text);
        resultList = (ListView) view.findViewById(R.id.lv_huanjiao);
        typeList = (ListView) view.findViewById(R.id.lv_huanjiao_type_selecting);
        // The fragment starts on the results list with the type picker hidden; everything below
        // keeps exactly one of the two visible.
        resultList.setVisibility(View.VISIBLE);
        typeList.setVisibility(View.GONE);

        searchButton = (TextView) view.findViewById(R.id.tv_search_button);
        searchButtonNo = (TextView) view.findViewById(R.id.tv_search_button_no);
        selectTypeButton = (TextView) view.findViewById(R.id.tv_selecttype_button);
        searchButton.setOnClickListener(this);
        searchButtonNo.setOnClickListener(this);
        selectTypeButton.setOnClickListener(this);
        // Keeps the two search buttons mutually exclusive. Empty text shows searchButtonNo, which
        // reloads the unfiltered list, and any text shows searchButton, which runs a keyword
        // search.
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(s)) {
                    searchButton.setVisibility(View.GONE);
                    searchButtonNo.setVisibility(View.VISIBLE);
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                    searchButtonNo.setVisibility(View.GONE);
                }
            }
        });
        // Opens the tapped row's webLink and name in WebADActivity, with "where_from" fixed at 2.
        // Request code 100 is the value onActivityResult checks before passing a result up to the
        // host.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.putExtra("url", items.get(position).getWebLink());
                intent.putExtra("where_from", 2);
                intent.putExtra("to", from);
                intent.putExtra("name", items.get(position).getName());
                if (fromChat) {
                    intent.putExtra("liaotian", fromChat);
                }
                intent.setClass(getActivity(), WebADActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Toggle the tapped type and deselect all others
                SuiFangType item = types.get(position);
                item.selected = !item.selected;
                for (SuiFangType tmp : types) {
                    if (tmp == item) {
                        continue;
                    }
                    tmp.selected = false;
                }
                // A newly selected type loads with its id, and tapping the selected type again
                // clears it and loads with typeId 0, the same value the initial load uses. For
                // example, two taps on a type with id 5 call loadList with typeId 5 and then 0.
                if (item.selected) {
                    loadList(true, false, 0, 0, types.get(position).getId(), "", false);
                    resultList.setVisibility(View.VISIBLE);
                    typeList.setVisibility(View.GONE);
                    typeAdapter.notifyDataSetChanged();
                    // Clearing the text also fires afterTextChanged, which hides searchButton and
                    // shows searchButtonNo.
                    searchText.setText("");
                } else {
                    loadList(true, false, 0, 0, 0, "", false);
                    resultList.setVisibility(View.VISIBLE);
                    typeList.setVisibility(View.GONE);
                    typeAdapter.notifyDataSetChanged();
                    searchText.setText("");
                }

            }
        });
        // Initial load with no type and no keyword; flag false means searchButton is shown once
        // the response arrives.
        loadList(true, false, 0, 0, 0, "", false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Calling setUserVisibleHint(true) here runs the override below, which starts another full
        // list load.
        this.setUserVisibleHint(true);
        super.onSaveInstanceState(outState);
        outState.putString("DO NOT CRASH", "OK");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // Each time the hint is set to true, the unfiltered list is reloaded, which discards any
        // current type or keyword filter.
        if (isVisibleToUser) {
            loadList(true, false, 0, 0, 0, "", false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When the child returns Activity.RESULT_OK, its data is passed on to the host with it,
        // and the host is closed.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // flag: true when the list is loaded for a keyword search
    private void loadList(boolean refresh, boolean loadMore, int page, int pageSize, int typeId, String searchText, final boolean flag) {

        // Every caller in this class passes refresh true, loadMore false and page and pageSize 0,
        // so only typeId, searchText and flag differ between loads.
        ApiClient.getHuanjiaoList(refresh, loadMore, page, pageSize, typeId, searchText, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // After a keyword search (flag true), the reset button is left visible so the next
                // tap returns to the full list; any other load shows the search button instead.
                if (flag) {
                    searchButton.setVisibility(View.GONE);
                    searchButtonNo.setVisibility(View.VISIBLE);
                } else {
                    searchButton.setVisibility(View.VISIBLE);
                    searchButtonNo.setVisibility(View.GONE);
                }
                try {
                    // The body is decoded as UTF-8. A decoding or JSON error jumps to the catch,
                    // which leaves items and both adapters as they were.
                    String json = new String(responseBody, "UTF-8");
                    JSONObject jsonobject = new JSONObject(json);
                    // A missing or false "success" value counts as failure and only shows a toast;
                    // the lists keep their previous contents.
                    if (jsonobject.optBoolean("success")) {
                        // The list is emptied before parsing. Unless the data array is non-empty,
                        // it stays empty.
                        items.clear();

                        JSONArray datalist = jsonobject.optJSONArray("data");
                        // A missing "data" array gives length 0, so items ends up empty rather
                        // than the code throwing.
                        int length = datalist == null ? 0 : datalist.length();
                        if (datalist != null && length > 0) {
                            // Each element is read with opt getters, so a missing field becomes an
                            // empty string, 0 or false instead of an error.
                            items = new ArrayList<HuanjiaoDataListBean>();
                            for (int i = 0; i < length; i++) {
                                JSONObject json2 = datalist.optJSONObject(i);
                                HuanjiaoDataListBean item = new HuanjiaoDataListBean();
                                item.setName(json2.optString("name"));
                                item.setAuther(json2.optString("auther"));
                                item.setCollect(json2.optBoolean("collect"));
                                item.setCreateDate(json2.optString("createDate"));
                                item.setId(json2.optInt("id"));
                                item.setInfo(json2.optString("info"));
                                item.setTypeId(json2.optInt("typeId"));
                                item.setTypeName(json2.optString("typeName"));
                                item.setWebLink(json2.optString("webLink"));
                                items.add(item);
                            }
                        }
                        // Types are parsed only while the list is empty, so the first response
                        // with a non-empty typeList fixes the categories, and later typeList
                        // arrays are ignored.
                        if (types.size() == 0) {
                            JSONArray datalist1 = jsonobject.optJSONArray("typeList");
                            int size = datalist1 == null ? 0 : datalist1.length();
                            if (datalist1 != null && size > 0) {

                                for (int i = 0; i < size; i++) {
                                    JSONObject json1 = datalist1.optJSONObject(i);
                                    SuiFangType item1 = new SuiFangType();
                                    item1.setId(json1.optInt("id"));
                                    item1.setName(json1.optString("name"));
                                    types.add(item1);
                                }
                            }
                        }

                        // New adapters are created and bound on every successful load; they read
                        // the current items and types fields, including a newly assigned items
                        // list.
                        typeAdapter = new TypeAdapter();
                        typeList.setAdapter(typeAdapter);
                        typeAdapter.notifyDataSetChanged();
                        contentAdapter = new ContentAdapter();
                        resultList.setAdapter(contentAdapter);
                        contentAdapter.notifyDataSetChanged();

                        if (listener != null) {
                            // The listener receives the same types list object on every call, not
                            // a copy.
                            listener.onListLoaded(types);
                        }
                    } else {
                        ToastUtil.show(getActivity(), "\u8054\u7f51\u5931\u8d25", 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Fills the type picker from types. The row icon shows each entry's selected flag, which the
     * type-row click handler leaves true on at most one entry after each tap.
     */
    class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return types == null ? 0 : types.size();
        }

        @Override
        public Object getItem(int position) {

            return types.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the row id because the entries have no other id exposed to
            // the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A row is inflated only when the list supplies no recycled view; recycled rows carry
            // their holder in the tag, so the findViewById lookups are not repeated.
            TypeViewHolder holder = null;
            if (convertView == null) {
                holder = new TypeViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_toolbox_suifang_types, null);
                holder.typeName = (TextView) convertView.findViewById(R.id.tv_type);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_isselect);
                convertView.setTag(holder);
            } else {
                holder = (TypeViewHolder) convertView.getTag();
            }
            SuiFangType item = types.get(position);
            if (item.selected) {
                holder.selectIcon.setBackgroundResource(R.drawable.icon_suifang_type_yes);
            } else {
                holder.selectIcon.setBackgroundResource(R.drawable.icon_suifang_type_no);
            }
            holder.typeName.setText(item.getName());
            return convertView;
        }
    }

    /**
     * Caches the two views of a type row so getView can rebind them without searching the layout
     * again.
     */
    class TypeViewHolder {

        TextView  typeName;
        ImageView selectIcon;
    }

    /**
     * Sends the request to mark entry id as collected; the row's flag and label have already been
     * switched before this is called.
     */
    private void collectItem(int id) {

        ApiClient.collectHuanjiao(id, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    new String(responseBody, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Sends the request to clear the collected mark on entry id; like collectItem, it runs after
     * the row has already been updated.
     */
    private void uncollectItem(int id) {

        ApiClient.uncollectHuanjiao(id, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    new String(responseBody, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the id of the tapped header button; views with other ids fall through with
        // no action.
        switch (v.getId()) {
            case R.id.tv_search_button: {
                String search = searchText.getText().toString();
                // An empty keyword only shows a toast and starts no load.
                if (TextUtils.isEmpty(search)) {
                    ToastUtil.show(getActivity(), "\u60a8\u672a\u8f93\u5165\u8981\u641c\u7d22\u7684\u5185\u5bb9", 0);
                } else {
                    // A keyword search always passes typeId 0, so any selected type is not applied
                    // to it. For example, typing "abc" calls loadList with typeId 0, searchText
                    // "abc" and flag true.
                    loadList(true, false, 0, 0, 0, search, true);
                    resultList.setVisibility(View.VISIBLE);
                    typeList.setVisibility(View.GONE);
                }
            }
                break;
            case R.id.tv_search_button_no: {

                // Resets to the unfiltered list with no type and no keyword, and brings the
                // results list back into view.
                loadList(true, false, 0, 0, 0, "", false);
                resultList.setVisibility(View.VISIBLE);
                typeList.setVisibility(View.GONE);
            }
                break;
            case R.id.tv_selecttype_button: {
                // Each tap swaps the two lists; typeSelecting flips with it.
                if (typeList.getVisibility() != View.VISIBLE) {
                    typeSelecting = !typeSelecting;
                    resultList.setVisibility(View.GONE);
                    typeList.setVisibility(View.VISIBLE);
                } else {
                    typeSelecting = !typeSelecting;
                    resultList.setVisibility(View.VISIBLE);
                    typeList.setVisibility(View.GONE);
                }
            }
                break;
        }
    }

    /**
     * Fills the results list from items, showing title, info, type name and a collect toggle per
     * row.
     */
    class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HotViewHolder hotViewHolder = null;
            if (convertView == null) {
                hotViewHolder = new HotViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_toolbox_hot_hj, null);
                hotViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_hot_hj_title);
                hotViewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_hot_hj_content);
                hotViewHolder.typesView = (TextView) convertView.findViewById(R.id.tv_hot_hj_types);
                hotViewHolder.collectView = (TextView) convertView.findViewById(R.id.tv_hot_hj_shoucang);
                convertView.setTag(hotViewHolder);
            } else {
                hotViewHolder = (HotViewHolder) convertView.getTag();
            }
            // A final copy of the holder is needed so the anonymous click listener below can reach
            // the row's collectView.
            final HotViewHolder holder = hotViewHolder;
            // setCompoundDrawables draws nothing unless bounds are set, so each icon gets explicit
            // bounds, for example 40 by 40 pixels for the collect icons.
            final Drawable isSelect = getResources().getDrawable(R.drawable.icon_toolbox_shoucang_yes);
            isSelect.setBounds(0, 0, 40, 40);
            final Drawable isNotSelect = getResources().getDrawable(R.drawable.icon_toolbox_shoucang_no);
            isNotSelect.setBounds(0, 0, 40, 40);
            hotViewHolder.collectView.setCompoundDrawablePadding(10);
            Drawable titleDrawable = getResources().getDrawable(R.drawable.icon_toolbox_hot_title);
            titleDrawable.setBounds(0, 0, 30, 40);
            hotViewHolder.titleView.setCompoundDrawables(titleDrawable, null, null, null);
            hotViewHolder.titleView.setCompoundDrawablePadding(10);
            Drawable typesDrawable = getResources().getDrawable(R.drawable.icon_toolbox_hot_types);
            typesDrawable.setBounds(0, 0, 40, 35);
            hotViewHolder.typesView.setCompoundDrawables(typesDrawable, null, null, null);
            hotViewHolder.typesView.setCompoundDrawablePadding(10);
            final HuanjiaoDataListBean item = items.get(position);
            hotViewHolder.titleView.setText(item.getName());
            hotViewHolder.contentView.setText(item.getInfo());
            // The collect label and icon are chosen from the entry's collect flag on every bind,
            // so a recycled row never keeps the previous entry's state.
            if (item.isCollect()) {
                hotViewHolder.collectView.setText("\u5df2\u6536\u85cf");
                hotViewHolder.collectView.setCompoundDrawables(isSelect, null, null, null);
            } else {
                hotViewHolder.collectView.setText("\u6536\u85cf");
                hotViewHolder.collectView.setCompoundDrawables(isNotSelect, null, null, null);
            }
            // The listener is replaced on every bind, so a recycled row toggles the entry now
            // bound to it. Each tap flips the bean's flag, sends the matching request, and updates
            // the row immediately without waiting for the response.
            hotViewHolder.collectView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (item.isCollect()) {
                        item.setCollect(false);
                        uncollectItem(item.getId());
                        holder.collectView.setText("\u6536\u85cf");
                        holder.collectView.setCompoundDrawables(isNotSelect, null, null, null);
                    } else {
                        item.setCollect(true);

                        collectItem(item.getId());
                        holder.collectView.setText("\u5df2\u6536\u85cf");
                        holder.collectView.setCompoundDrawables(isSelect, null, null, null);
                    }
                }
            });
            // The type name comes from the entry itself, not from the types list.
            hotViewHolder.typesView.setText(item.getTypeName());
            return convertView;
        }
    }

    /**
     * Caches the four text views of a result row for reuse by ContentAdapter.getView.
     */
    class HotViewHolder {

        TextView titleView;
        TextView contentView;
        TextView typesView;
        TextView collectView;
    }

    /**
     * Registers the receiver of types for the next successful load; passing null stops
     * notification.
     */
    public void setListener(OnListLoadedListener listener) {

        this.listener = listener;
    }

    /**
     * Stores the values that the result-row click handler copies into the WebADActivity intent;
     * they apply to rows opened after this call.
     */
    public void setSource(String from, boolean isFromChat) {

        this.from = from;
        this.fromChat = isFromChat;
    }
}
