/*
 * Shows a paged list of doctors in a pull-to-refresh list view and opens a doctor's details when a
 * row is tapped. pageIndex is shared by pull-down (reset to 1), pull-up (increment) and onResume,
 * and is stepped back when a load fails. onResume makes the first request and shows the progress
 * dialog; pull requests do not open the dialog. Results replace the list on page 1 and are
 * appended on later pages. Tapping the city title only shows a fixed notice.
 */
package com.fenleza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenleza.adapter.AdapterDoctors;
import com.norvinia.R;
import com.pulltorefresh.PullToRefreshBase;
import com.pulltorefresh.PullToRefreshListView;

import constant.APP;
import constant.SysConfig;

import entity.Entity_DoctorInfo_4_List;
import entity.Entity_Returns;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import tools.CustomProgressDialog;
import tools.UtilsTools;

public class MainDoctorActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private APP mApp;
	private String TAG = "MainDoctorActivity";
	private RequestQueue mQueue;
	private TextView tv_city;
	private ArrayList<Entity_DoctorInfo_4_List> mDocList;
	private int pageIndex = 1;
	private PullToRefreshListView mListView;
	private AdapterDoctors mDocAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_doctor);
		mContext = MainDoctorActivity.this;
		mApp = (APP)getApplication();
		mDocList= new ArrayList<Entity_DoctorInfo_4_List>();
		mQueue = Volley.newRequestQueue(mContext);
		// Must run before initActivity, because it assigns mListView, which initActivity then
		// uses.
		setPullToRefresh();
		initActivity();
	}

	private void setPullToRefresh(){
		mListView = (PullToRefreshListView)findViewById(R.id.main_doctorlistView);
		// BOTH enables pull-down and pull-up, so both callbacks below can fire.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setPullToRefreshOverScrollEnabled(false);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex=1;
				API_doctor_list4user();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				API_doctor_list4user();
			}	
		});
	}
	
	private void initActivity() {
		mListView.setOnItemClickListener(this);
		tv_city = (TextView)findViewById(R.id.main_title_city);
		tv_city.setOnClickListener(this);
	}
	
	private void API_doctor_list4user(){
		// For example, pageIndex 2 gives "?page=2".
		String url = SysConfig.Doctor_List4user+"?page="+pageIndex;
		StringRequest stringRequest = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG,response);
				// The dialog is dismissed on every response, before the code is checked. A failed
				// load stops the refresh indicator and steps a pull-up's page back.
				stopProgressDialog();
				Entity_Returns Re = new Entity_Returns(response);
				if (Re.getCode()==0){
					initDocList(Re.getResult());
				}else{
					mListView.onRefreshComplete();
					if (pageIndex > 1) pageIndex--;
					UtilsTools.MsgBox(mContext, Re.getMessage());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgressDialog();
				mListView.onRefreshComplete();
				if (pageIndex > 1) pageIndex--;
				UtilsTools.MsgBox(mContext, getString(R.string.network_error));
			}
		});
		mQueue.add(stringRequest);
	}
	
	/**
	 * Stops the refresh indicator before parsing, so it ends even on bad JSON. Page 1 replaces
	 * mDocList, later pages append to it, and an empty page leaves it unchanged. The adapter is
	 * built once and only given new data afterwards.
	 */
	protected void initDocList(String result){
		mListView.onRefreshComplete();
		try {
			JSONArray jb = new JSONArray(result);
			if (pageIndex==1){
				mDocList.clear();
			}
			int c = jb.length();
			if (c>0){
				for (int i =0;i<c;i++){
					mDocList.add(new Entity_DoctorInfo_4_List(jb.optString(i)));
				}
			} 	
			if(mDocAdapter!=null){
				mDocAdapter.setDataList(mDocList);
			}else{
				mDocAdapter = new AdapterDoctors(mDocList, mContext);
				mListView.setAdapter(mDocAdapter);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Intent i = new Intent(mContext,DoctorDetailActivity.class);
		i.putExtra("Did", mDocList.get((int) id).getDid());
		startActivity(i);
	}
	
	@Override
	public void onClick(View view) {
		// Only tv_city is registered with this listener, so any click here shows the notice.
		UtilsTools.MsgBox(mContext, "目前仅开放北京市！");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the first load happens here. Every return to the
		// foreground reloads from page 1.
		pageIndex = 1;
		startProgressDialog();
		API_doctor_list4user();
	}
	
	private CustomProgressDialog progressDialog;
	/**
	 * Created lazily; stopProgressDialog nulls it, so each start after a stop builds a new dialog.
	 */
	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}

		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void showExitDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		build.setMessage("确定退出？");
		build.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton("取消", null).show();
	}
	
	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so pending requests are no longer processed after the
		// activity is destroyed.
		mQueue.stop();
	}
}
