package com.belvirix.blife.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.fragment.RepairsDetailedFragment;
import com.belvirix.blife.fragment.RepairsFragment;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevFActivity;
import com.lanrilor.annotation.BindID;

/**
 * Hosts two fragments in repairs_content and switches between them by hiding and showing instead
 * of replacing, so each keeps its state.
 */
public class ComplaintRepairsActivity extends ZDevFActivity{
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	private FragmentManager fragmentManager;
	private RepairsDetailedFragment detailedFragment = null;
	private RepairsFragment repairsFragment=null;

	@Override
	public int initLayoutView() {
		return R.layout.activity_complaint_repairs;
	}

	@Override
	public void initData() {
		head_title.setText("投诉报修");
		initFragment();
	}
	
	
	/**
	 * Adds the list fragment only once; later calls just show it again.
	 */
	private void initFragment(){
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if(repairsFragment==null){
					repairsFragment=new RepairsFragment();
					fragmentTransaction.add(R.id.repairs_content, repairsFragment);
				}else{
					fragmentTransaction.show(repairsFragment);
				}
		// Allowing state loss lets this run after onActivityResult, when the state may already be
		// saved.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/*
	 * 根据所选按钮切换显示的碎片
	 */
	public void repairs_RadioButton(View view) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Both fragments are hidden first so only the chosen one is visible after the commit.
		hideFragments(fragmentTransaction); //替换之前先隐藏已经显示的碎片

		switch (view.getId()) {
		case R.id.repairs_radiobtn:
			if(repairsFragment==null){
				repairsFragment=new RepairsFragment();
				fragmentTransaction.add(R.id.repairs_content, repairsFragment);
			}else{
				fragmentTransaction.show(repairsFragment);
			}
			break;
		case R.id.repairs_radiobtntwo:
			if(detailedFragment==null){
				detailedFragment=new RepairsDetailedFragment();
				fragmentTransaction.add(R.id.repairs_content, detailedFragment);
			}else{
				fragmentTransaction.show(detailedFragment);
			}
			break;
		default:
			break;
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		

	}

	
	
	/**
	 * 
	 * 方法描述：隐藏所有的碎片以便进行碎片切换操作
	 * 
	 * @param fragmentTransaction
	 */
	public void hideFragments(FragmentTransaction fragmentTransaction) {
		if (repairsFragment != null) {
			fragmentTransaction.hide(repairsFragment);
		}
		if (detailedFragment != null) {
			fragmentTransaction.hide(detailedFragment);
		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Result code 1000 removes the old form fragment and hides the list, so a fresh form is
		// created, reloads and shows alone.
		if(arg1==1000){
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			hideFragments(fragmentTransaction);
			fragmentTransaction.remove(repairsFragment).commitAllowingStateLoss();
			repairsFragment=null;
			initFragment();
		}else{
			super.onActivityResult(arg0, arg1, arg2);
		}
		
	};
	
	/**
	 * Returns the smaller side ratio as the sample size, e.g. 2000x1000 into 500x500 gives ratios 4 and
	 * 2, so 2, which keeps both sides at least the requested size.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
