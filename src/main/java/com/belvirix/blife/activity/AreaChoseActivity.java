/*
 * Shows the area selection screen: it sets the header title and lets the return button close the
 * screen, holding no data of its own.
 */
package com.belvirix.blife.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;

public class AreaChoseActivity extends ZDevActivity {
	
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	@Override
	public int initLayoutView() 
	{
		return R.layout.activity_chose_area;
	}

	@Override
	public void initData() 
	{
		head_title.setText("小区选择");
	}

	@Override
	public void initViewListener() 
	{
		head_return.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}
	
	//友盟统计
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can time each visit here.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
