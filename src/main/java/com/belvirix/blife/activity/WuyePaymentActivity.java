/*
 * Hosts several payment fragments in one FrameLayout and switches which one is visible. initData
 * reads the "isOpen" extra and then calls initFragment to show a starting fragment. Each fragment
 * is created and added the first time it is needed, then kept and toggled with hide/show instead
 * of being replaced. bottomClick, paymentDetail, paymentCharDetail and the back button all call
 * hideFragments on a transaction before adding or showing their target, so one fragment is visible
 * at a time. A result code of 1000 drops the two starting fragments and builds the start screen
 * again.
 */
package com.belvirix.blife.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.fragment.PaymentCharFeeFragment;
import com.belvirix.blife.fragment.PaymentDetailFragment;
import com.belvirix.blife.fragment.PropertyCostsFragment;
import com.belvirix.blife.fragment.StopCarfeeFragment;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevFActivity;
import com.lanrilor.annotation.BindID;

public class WuyePaymentActivity extends ZDevFActivity {

	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	
	@BindID(id = R.id.head_title)
	private TextView head_title;
	
	@BindID(id = R.id.stop_RadioButton)
	private RadioButton stop_RadioButton;
	/**
	 * The fragment fields stay null until that fragment is first added. Every switch method reads
	 * null as "not added yet" and non-null as "added, possibly hidden".
	 */
	private PropertyCostsFragment costsFragment = null;
	
	@BindID(id = R.id.content_fragment)
	private FrameLayout content_fragment;
	
	private StopCarfeeFragment carfeeFragment=null;
	private PaymentDetailFragment detailFragment=null;
	private PaymentCharFeeFragment charFeeFragment=null;
	private FragmentManager fragmentManager; 
	
	/**
	 * These are public so other code can clear them; this activity only ever sets them back to
	 * true. The back button listener shows what each combination does.
	 */
	public boolean isExit=true;
	public boolean isExits=true;
	
	@Override
	public int initLayoutView() {
		return R.layout.activity_property_payment;
	}

	/**
	 * A value of 1 makes StopCarfeeFragment the starting fragment. Any other value, including the
	 * default 0 when the extra is absent, starts with PropertyCostsFragment.
	 */
	private int isOpen;
	@Override
	public void initData() {
		isOpen = getIntent().getIntExtra("isOpen", 0);
		head_title.setText("美世界 美生活");
		// This must be assigned before initFragment runs, because initFragment begins a
		// transaction on it.
		fragmentManager = getSupportFragmentManager();
		initFragment();
	}

	/*
	 * 结果码 1000：丢弃已有的 Fragment 并重新显示初始 Fragment
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1000:
			// The old fragments are removed before initFragment adds fresh instances.
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (carfeeFragment != null) {
				transaction.remove(carfeeFragment);
			}
			if (costsFragment != null) {
				transaction.remove(costsFragment);
			}
			// commitAllowingStateLoss avoids the IllegalStateException that commit throws after
			// the activity state has been saved. That can already have happened when
			// onActivityResult runs.
			transaction.commitAllowingStateLoss();
			// Clearing the fields makes initFragment take its add branch and create new instances,
			// instead of calling show() on the ones just removed.
			carfeeFragment=null;
			costsFragment=null;
			initFragment();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	};
	/**
	 * Unlike the other switch methods, this one hides nothing first. It adds the start fragment on
	 * first use or shows the instance it already has.
	 */
	private void initFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (isOpen == 1) {
			if (carfeeFragment == null) {
				carfeeFragment = new StopCarfeeFragment();
				transaction.add(R.id.content_fragment, carfeeFragment);
			} else {
				transaction.show(carfeeFragment);
			}
		} else {
			if (costsFragment == null) {
				costsFragment = new PropertyCostsFragment();
				transaction.add(R.id.content_fragment, costsFragment);
			} else {
				transaction.show(costsFragment);
			}
		}
		transaction.commitAllowingStateLoss();
	}


	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With both flags true (the initial state), back finishes the activity. If isExit
				// is false, back returns to PropertyCostsFragment; if only isExits is false, it
				// returns to StopCarfeeFragment. Each branch sets its flag back to true, so the
				// next press goes one step further.
				if(isExit){
					if(isExits){
						finish();
					}else{
						FragmentTransaction transaction=fragmentManager.beginTransaction();
						hideFragments(transaction);
						if(carfeeFragment==null){
							carfeeFragment=new StopCarfeeFragment();
							transaction.add(R.id.content_fragment, carfeeFragment);
						}else{
							transaction.show(carfeeFragment);
						}
						transaction.commitAllowingStateLoss();
						isExits=true;
					}
				}else{
					FragmentTransaction transaction=fragmentManager.beginTransaction();
					hideFragments(transaction);
					if(costsFragment==null){
						costsFragment=new PropertyCostsFragment();
						transaction.add(R.id.content_fragment, costsFragment);
					}else{
						transaction.show(costsFragment);
					}
					transaction.commitAllowingStateLoss();
					isExit=true;
				}
				
			}
		});
	}
	

	/**
	 * Any view id other than the two radio buttons leaves every fragment hidden and commits an
	 * empty container.
	 */
	public void bottomClick(View view){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (view.getId()) {
		case R.id.wuye_RadioButton:
			if (costsFragment == null) {
				costsFragment = new PropertyCostsFragment();
				transaction.add(R.id.content_fragment, costsFragment);
			} else {
				transaction.show(costsFragment);
			}
			break;
		case R.id.stop_RadioButton:
			if (carfeeFragment == null) {
				carfeeFragment = new StopCarfeeFragment();
				transaction.add(R.id.content_fragment, carfeeFragment);
			} else {
				transaction.show(carfeeFragment);
			}
			break;
		}
		transaction.commitAllowingStateLoss();
	}
	/**
	 * 隐藏fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (costsFragment != null) {
			transaction.hide(costsFragment);
		}
		if (carfeeFragment != null) {
			transaction.hide(carfeeFragment);
		}
		if (detailFragment != null) {
			transaction.hide(detailFragment);
		}
		if (charFeeFragment != null) {
			transaction.hide(charFeeFragment);
		}
	}
	
	/**
	 * This follows the same hide-all-then-add-or-show pattern as bottomClick, here for
	 * PaymentDetailFragment.
	 */
	public void paymentDetail(){
		FragmentTransaction transaction=fragmentManager.beginTransaction();
		hideFragments(transaction);
		if(detailFragment==null){
			detailFragment=new PaymentDetailFragment();
			transaction.add(R.id.content_fragment, detailFragment);
		}else{
			transaction.show(detailFragment);
		}
		transaction.commitAllowingStateLoss();
	}
	/**
	 * The same pattern again, here for PaymentCharFeeFragment.
	 */
	public void paymentCharDetail(){
		FragmentTransaction transaction=fragmentManager.beginTransaction();
		hideFragments(transaction);
		if(charFeeFragment==null){
			charFeeFragment=new PaymentCharFeeFragment();
			transaction.add(R.id.content_fragment, charFeeFragment);
		}else{
			transaction.show(charFeeFragment);
		}
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking. This call is paired with MobclickAgent.onPause in
		// onPause.
		MobclickAgent.onResume(this); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
}
