/*
 * Runs the parcel screen: it fills the header, turns the "remind" intent extra into a highlighted
 * arrival notice, and places one of two fragments in R.id.kuaidi_content according to the "isOpen"
 * extra. showList swaps in the box fragment and clears isExit, so the return button then goes back
 * to the send fragment instead of closing the screen. A result code of 1000 from a started
 * activity removes both fragments, forgets them and builds the starting fragment again through
 * initFragment.
 */
package com.belvirix.blife.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.fragment.EMSboxFragment;
import com.belvirix.blife.fragment.EmsSendFragment;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevFActivity;
import com.lanrilor.annotation.BindID;

public class ExpressSendActivity extends ZDevFActivity{
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.my_boxs)
	private LinearLayout my_boxs;
	@BindID(id = R.id.head_hint)
	private TextView head_hint;
	
	
	private FragmentManager fragmentManager;
	private EmsSendFragment emsSendFragment = null;
	private EMSboxFragment emSboxFragment = null;
	/**
	 * Parcel count from the "remind" extra, 0 when the extra is absent; it is shown in the notice
	 * and passed on to MyInboxActivity.
	 */
	private int remind ;
	/**
	 * True while the send fragment is on screen, so the return button finishes; showList sets it
	 * false, and the return button restores it after switching back.
	 */
	private boolean isExit = true;
	@Override
	public int initLayoutView() {
		return R.layout.activity_kuaidi_send;
	}

	@Override
	public void initData() {
		head_title.setText("收发快递");
		remind = getIntent().getIntExtra("remind", 0);
		if (remind!=0) {
			String hint = String.format("快递到达通知:您有%d件快递到达物管中心", remind);
			// The text before the count has no digits, so the first match is the count itself; for
			// remind = 12, "12" is found at start and end = start + 2, and all three spans cover
			// just those two characters.
			int start = hint.indexOf(remind+"");
			int end = start+(remind+"").length();
			SpannableString msp = new SpannableString(hint);
			msp.setSpan(new RelativeSizeSpan(1.5f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			head_hint.setText(msp);
		}else {
			head_hint.setText("暂时没有您的快递！");
		}
		
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// isOpen equal to 1 opens straight on the box fragment; any other value, including a
		// missing extra (default 0), opens on the send fragment.
		if (getIntent().getIntExtra("isOpen", 0)==1) {
			if (emSboxFragment==null) {
				emSboxFragment = new EMSboxFragment();
				fragmentTransaction.add(R.id.kuaidi_content, emSboxFragment);
			}else {
				fragmentTransaction.show(emSboxFragment);
			}
		}else {
			if (emsSendFragment==null) {
				emsSendFragment = new EmsSendFragment();
				fragmentTransaction.add(R.id.kuaidi_content, emsSendFragment);
			}else {
				fragmentTransaction.show(emsSendFragment);
			}
		}
		 // commitAllowingStateLoss does not throw if the state was already saved, at the cost of
		 // the change possibly not surviving a restore.
		 fragmentTransaction.commitAllowingStateLoss(); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1000 rebuilds the fragments; every other result is left to the
		// superclass.
		if (resultCode==1000) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (emsSendFragment!=null) {
				fragmentTransaction.remove(emsSendFragment);
			}
			if (emSboxFragment!=null) {
				fragmentTransaction.remove(emSboxFragment);
			}
			fragmentTransaction.commitAllowingStateLoss();
			// Both fields must be nulled, because initFragment only creates a fragment when its
			// field is null and would otherwise try to show one that was just removed.
			emsSendFragment = null;
			emSboxFragment = null;
			initFragment();
		}else {
			 super.onActivityResult(requestCode, resultCode, data); 
		}
	}
	
	/**
	 * Makes the same choice as the end of initData, driven by the same "isOpen" extra, so a
	 * rebuild returns to the starting fragment.
	 */
	private void initFragment() {
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (getIntent().getIntExtra("isOpen", 0)==1) {
			if (emSboxFragment==null) {
				emSboxFragment = new EMSboxFragment();
				fragmentTransaction.add(R.id.kuaidi_content, emSboxFragment);
			}else {
				fragmentTransaction.show(emSboxFragment);
			}
		}else {
			if (emsSendFragment==null) {
				emsSendFragment = new EmsSendFragment();
				fragmentTransaction.add(R.id.kuaidi_content, emsSendFragment);
			}else {
				fragmentTransaction.show(emsSendFragment);
			}
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isExit) {
					finish();
				}else {
					head_title.setText("收发快递");
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					hideFragment(fragmentTransaction);
					// The send fragment is created here if the screen opened on the box fragment
					// and it never existed.
					if (emsSendFragment==null) {
						emsSendFragment = new EmsSendFragment();
						fragmentTransaction.add(R.id.kuaidi_content, emsSendFragment);
					}else {
						fragmentTransaction.show(emsSendFragment);
					}
					fragmentTransaction.commit();
					isExit = true;
				}
			}
		});
		my_boxs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpressSendActivity.this, MyInboxActivity.class);
				intent.putExtra("remind", remind);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Switches to the box list. An existing box fragment is asked to reload its data with getData
	 * before it is shown; a newly created one is not.
	 */
	public void showList(){
		head_title.setText("我的寄件列箱");
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		hideFragment(fragmentTransaction);
		if (emSboxFragment==null) {
			emSboxFragment = new EMSboxFragment();
			fragmentTransaction.add(R.id.kuaidi_content, emSboxFragment);
		}else {
			emSboxFragment.getData();
			fragmentTransaction.show(emSboxFragment);
		}
		fragmentTransaction.commit();
		isExit = false;
		
	}
	
	/**
	 * Hides whichever of the two fragments exist; null fields are skipped, so it works before
	 * either has been created.
	 */
	private void hideFragment(FragmentTransaction fragmentTransaction){
		if (emsSendFragment!=null) {
			fragmentTransaction.hide(emsSendFragment);
		}
		if (emSboxFragment!=null) {
			fragmentTransaction.hide(emSboxFragment);
		}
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
