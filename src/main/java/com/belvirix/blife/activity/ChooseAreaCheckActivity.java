/*
 * Shows the user's community name and address from the application-wide user record, with a back
 * button that closes the screen and a button that opens ChooseAreaActivity for editing.
 * ZDevActivity calls initLayoutView for the layout, then initData and initViewListener, and both
 * of those use the @BindID view fields.
 */
package com.belvirix.blife.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.app.AppContext;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;

/**
 * <p>
 * <b>功能描述 ：</b> <br />
 * 小区信息的选择 <br />
 * </p>
 * <br>
 */
public class ChooseAreaCheckActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	
	@BindID(id = R.id.ca_area_name)
	private TextView ca_area_name;
	@BindID(id = R.id.ca_address_name)
	private TextView ca_address_name;
	
	@BindID(id = R.id.ca_byedit_btn)
	private Button ca_byedit_btn;
	

	@Override
	public int initLayoutView() {
		return R.layout.activity_chose_area;
	}

	@Override
	public void initData() {
		head_title.setText("住址选择");
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ca_byedit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//连接到编辑小区信息界面
				startActivity(new Intent(ChooseAreaCheckActivity.this, ChooseAreaActivity.class));
			}
		});
	}

	@Override
	public void onResume() {
		// The labels are filled on every resume rather than once in initData, so if app.user
		// changed while another screen was in front, the new values show on return.
		super.onResume();
		AppContext app = (AppContext) AppContext.getInstance();
		ca_address_name.setText(app.user.address);
		ca_area_name.setText(app.user.comm_name);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
