/*
 * Lists the signed-in user's consultation topics page by page and opens TopicDetailActivity with
 * the tapped topic's tid. onCreate reads the uid from mApp.mUser and loads page 1. Pull-down
 * resets pageIndex to 1 and pull-up advances it, and both call API_getData. Its response goes to
 * initListView, which clears, appends and binds topicDataList. pageIndex is shared with the
 * callbacks and stepped back whenever a page fails or comes back empty, so the next pull-up asks
 * for the same page again.
 */
package com.fenleza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenleza.adapter.AdapterMainTopicList;
import com.norvinia.R;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import constant.APP;
import constant.SysConfig;

import entity.Entity_Topic_4_List;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.UtilsTools;

/**
 * 我的咨询
 * Lists the current user's own consultations, type 1, page by page.
 */
public class UserConsultActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ImageView myAsk_back_tv;
    private Context mContext;
    private PullToRefreshListView mListView;
    private ListView listView;
    /**
     * Page to request, starting at 1.
     */
    private int pageIndex = 1;
    /**
     * Never changed here, so pull gestures always pass true while the first load passes false.
     */
    private boolean refreshFlag = true;
    private RequestQueue requestQueue;
    /**
     * Taken once in onCreate and used by every list request.
     */
    private String uid;
    /**
     * Shared with the adapter, so appending and then notifying shows new rows.
     */
    ArrayList<Entity_Topic_4_List> topicDataList;
    private APP mApp;
    private AdapterMainTopicList mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_consult);
        mContext = this;
        requestQueue = Volley.newRequestQueue(mContext);
        mApp = (APP) getApplication();
        // Reads mApp.mUser directly, so this screen expects a signed-in user when it starts.
        uid = String.valueOf(mApp.mUser.getUid());
        topicDataList = new ArrayList<Entity_Topic_4_List>();
        init();
        addListener();
        setPullToRefresh();
        // flag false means this load does not clear; the list was just created and is empty.
        API_getData(pageIndex, false);
    }

    private void setPullToRefresh() {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Only the pull gestures trigger loads; overscroll does not start one.
        mListView.setPullToRefreshOverScrollEnabled(false);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                API_getData(pageIndex, refreshFlag);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = pageIndex + 1;
                API_getData(pageIndex, refreshFlag);
            }
        });
        // The inner ListView that takes the adapter and is shown or hidden for the empty state.
        listView = mListView.getRefreshableView();
    }

    /**
     * 请求当前用户的咨询列表数据
     */
    private void API_getData(final int pageId, final boolean flag) {
        // pageId is pageIndex at call time; the callbacks below adjust the pageIndex field itself.
        String url = SysConfig.MyConsultAPI + "?uid=" + uid + "&type=1&page="
                + pageId;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString turns a numeric code into text too, so 0 and "0" both
                            // match. Any other code leaves the list as it is and shows the server's
                            // message.
                            if (object.getString("code").equals("0")) {
                                initListView(object.getString("result"), flag);
                            } else {
                                mListView.onRefreshComplete();
                                if (pageIndex > 1) pageIndex--;
                                UtilsTools.MsgBox(mContext, object.optString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mListView.onRefreshComplete();
                            if (pageIndex > 1) pageIndex--;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mListView.onRefreshComplete();
                        if (pageIndex > 1) pageIndex--;
                        UtilsTools.MsgBox(UserConsultActivity.this,
                                error.getMessage());
                    }
                });
        requestQueue.add(request);
    }

    /**
     * 初始化列表
     * @param result 请求到的数据
     * @param flag 是否是刷新的
     */
    protected void initListView(String result, boolean flag)
            throws JSONException {
        JSONArray ja = new JSONArray(result);
        int c = ja.length();
        if (c > 0) {
            // Only a page-1 refresh that returned items clears the list. An empty reply never
            // reaches this branch, so old items stay.
            if (pageIndex == 1 & flag) {
                topicDataList.clear();
            }
            for (int i = 0; i < c; i++) {
                topicDataList.add(new Entity_Topic_4_List(ja.optString(i)));
            }
            // 循环完后刷新
            mListView.onRefreshComplete();
            // Page 1 binds a new adapter over the same list; later pages just notify the existing
            // one.
            if (topicDataList.size() > 0 & pageIndex == 1) {
                mAdapter = new AdapterMainTopicList(this, topicDataList);
                listView.setAdapter(mAdapter);
            } else if (topicDataList.size() > 0 & pageIndex > 1) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mListView.onRefreshComplete();
            // An empty page rolls back, for example page 3 empty leaves pageIndex at 2.
            if (pageIndex > 1) pageIndex--;
        }
        // Toggles between the list and the empty-state view based on the total item count, not the
        // last page.
        if (topicDataList.size() == 0) {
            listView.setVisibility(View.GONE);
            findViewById(R.id.myConsult_list_empty).setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.myConsult_list_empty).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.myConsult_back_tv:
            finish();
            break;

        default:
            break;
        }
    }

    private void addListener() {
        myAsk_back_tv.setOnClickListener(this);
    }

    private void init() {
        myAsk_back_tv = (ImageView) findViewById(R.id.myConsult_back_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.myConsult_listView);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Uses the row id as the index into topicDataList to pick the tid.
        startActivity(new Intent(mContext, TopicDetailActivity.class).putExtra(
                "tid", topicDataList.get((int) id).getTid()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this screen's request queue.
        requestQueue.stop();
    }

}
