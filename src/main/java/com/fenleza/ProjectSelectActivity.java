/*
 * Lets the user pick consultation projects from a static list and passes the chosen project ids to
 * the next screen. initData builds one list item per entry of the SysStaticResource arrays. Each
 * tap toggles both the item's checked flag and isItemCheck at index code minus one. The complete
 * button turns the checked codes into a string such as "1,3,". Without an order id it opens the
 * post screen, with one it opens the pay screen, and in both cases this screen then closes.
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

import com.fenleza.adapter.AdapterAskItem;
import com.norvinia.R;

import constant.SysStaticResource;

import entity.Entity_Main_Ask_Item;
import entity.Entity_OrderDetail;

import java.util.ArrayList;

import tools.UtilsTools;

/**
 * ProjectSelectActivity 项目选择界面
 */
public class ProjectSelectActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/** menu ======================start ======================*/
    private ImageView consult_complete_textview;
    private ImageView consult_back_textview;
	
	/** list ======================start ======================*/
	private ListView mListview;
    
    /** data ======================start ======================*/
    private ArrayList<Entity_Main_Ask_Item> mItemList;
    private AdapterAskItem mAdapter;
    private Context mContext;
	private Entity_OrderDetail mOrder;
	private int Oid;            //订单id
	/**
	 * Selection flags indexed by item code minus one; getPidString turns each set index back into
	 * its code by adding one.
	 */
	public boolean[] isItemCheck;
	/**
	 * Set by getPidString, and only when at least one project is checked.
	 */
	private String StrPid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_index);
		mContext = this;
		initActivity();
	}

	private void initActivity() {
		consult_back_textview = (ImageView) findViewById(R.id.consult_index_back_imageView);
		consult_complete_textview = (ImageView) findViewById(R.id.consult_index_complete_imageView);
		mListview = (ListView)findViewById(R.id.consult_index_listView);
		mListview.setOnItemClickListener(this);
		consult_back_textview.setOnClickListener(this);
		consult_complete_textview.setOnClickListener(this);
		// -1 when no order id was passed.
		Oid = getIntent().getIntExtra("Oid", -1);//获取订单id。如果有订单id则直接支付，没有则转发帖成功后支付
		initData();
	}
	

	/** data ====================================================================start */
	
	private void initData() {
		mItemList = new ArrayList<>();
		// askCode and askCategory must have at least as many entries as askName, because both are
		// read at every index of askName.
		int c = SysStaticResource.askName.length;
		for(int i=0; i < c; i++){
			Entity_Main_Ask_Item item = new Entity_Main_Ask_Item();
			item.setName(SysStaticResource.askName[i]);
			item.setCode(SysStaticResource.askCode[i]);
			item.setCategory(SysStaticResource.askCategory[i]);
			item.setCheckd(false);
			mItemList.add(item);
		}
		
		isItemCheck = new boolean[55];//55个项目
		mAdapter = new AdapterAskItem(mContext, mItemList);
		mListview.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.consult_index_back_imageView: 			//返回
			finish();
			break;
		case R.id.consult_index_complete_imageView: 		//完成
			if(getPidString()){
				if(Oid <0){//如果订单id小于0表示还没有订单，跳转到发帖界面，否则进入支付界面
					startActivity(new Intent(mContext, UserSendPostActivity.class).putExtra("pid", StrPid).putExtra("mode", 3));
				}else{
					startActivity(new Intent(mContext, OrderPayActivity.class).putExtra("pid", StrPid).putExtra("Oid", Oid));
				}
				// Closes this screen in both branches, so going back from the next screen does not
				// return here.
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	private boolean getPidString() {
		//取出选中的项目写成字符串如(1,2,3,)
		int l = isItemCheck.length;
		int c = 0;
		StringBuilder sb = new StringBuilder();
		// Example: flags at indexes 0 and 2 give "1,3," with a trailing comma and c = 2; with no
		// flags set, c stays 0 and the empty-selection error is shown.
		for(int i=0; i<l; i++){
			if(isItemCheck[i]){
				sb.append(String.valueOf(i+1));
				sb.append(",");
				c++;
			}
		}
		
		if(c<1){
			UtilsTools.MsgBox(mContext, getString(R.string.err_ask_item_empty));
			return false;
		}else{
			StrPid = sb.toString();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Each code has two flags: the item's own checked state and the shared array entry. When
		// they agree, the tap toggles both. When they differ, another item with the same code has
		// already set the entry, and the tap is refused. Example: items A and B both have code 7;
		// tapping A sets A and index 6 to true, then tapping B finds the entry true but B false,
		// so B is refused.
		boolean isDupSelected = isItemCheck[mItemList.get(index).getCode()-1];
		boolean isItemSelected = mItemList.get(index).isCheckd();
		//判断是否已经选中
		if(isDupSelected == isItemSelected){
			//checked in itemlist and dupcheck 
			mItemList.get(index).setCheckd(!isItemSelected);
			isItemCheck[mItemList.get(index).getCode()-1] = !isDupSelected;
			// Hands the updated list back so the adapter redraws the checked states.
			mAdapter.setDataList(mItemList);
		}else{
			UtilsTools.MsgBox(mContext, "已经选择过此项");
		}
	}

}
