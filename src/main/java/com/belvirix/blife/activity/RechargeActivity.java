/*
 * Lists online service entries in a grid and opens the tapped entry's link through an external
 * view intent. getData fetches the list through BLUserService in the background, and the
 * foreground step hides the progress bar and sets a RechargeGridViewAdapter only when the list has
 * entries. The item click listener reads rechargeList by position, so grid positions line up with
 * the list the adapter was built from.
 */
package com.belvirix.blife.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.adapter.RechargeGridViewAdapter;
import com.belvirix.blife.bean.BLRecharge;
import com.belvirix.blife.net.service.BLUserService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.exception.NetConnectErrorException;

import java.util.List;

public class RechargeActivity  extends ZDevActivity{
	
	@BindID(id=R.id.head_return)
	private ImageButton head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.show_progressBar)
	private LinearLayout show_progressBar;
	@BindID(id=R.id.gridView)
	private GridView gridView;
	/**
	 * Filled by the background fetch; if the request throws it stays null, no adapter is set and
	 * the grid stays empty.
	 */
	private List<BLRecharge> rechargeList=null;
	@Override
	public int initLayoutView() {
		return R.layout.activity_recharge;
	}
	@Override
	public void initData() {
		head_title.setText("在线服务");
		getData();
	}
	private void getData() {
		new ZDevAsyncExecutor(){

			@Override
			public void doForegroundTask(int t) {
				// Hidden in every case (entries, empty list or error), since the return code is
				// not consulted.
				show_progressBar.setVisibility(View.GONE);
				if(rechargeList!=null&&rechargeList.size()>0){
					gridView.setAdapter(new RechargeGridViewAdapter(RechargeActivity.this, rechargeList));
				}
				
			}

			@Override
			public int doBackgroundTask() {
				try {
					BLUserService  userService =new  BLUserService();
					rechargeList = userService.getRechargeList();
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				// Always 0; the foreground step decides by inspecting rechargeList instead.
				return 0;
			}
			
		}.execute();
	}
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// An ACTION_VIEW intent with the item's link as data lets the system choose the
				// app, such as a browser for an http URL.
				Intent intent = new Intent();
				   intent.setAction("android.intent.action.VIEW");   
				   Uri content_url = Uri.parse(rechargeList.get(arg2).link);   
				   intent.setData(content_url);   
				   startActivity(intent);
			}
		});
	}
	 @Override
     public void onResume() {
         super.onResume();
         // Reports the screen to Umeng analytics; paired with onPause to count time on screen.
         MobclickAgent.onResume(this);
     }

     @Override
     public void onPause() {
         super.onPause();
         MobclickAgent.onPause(this);
	
	}

}
