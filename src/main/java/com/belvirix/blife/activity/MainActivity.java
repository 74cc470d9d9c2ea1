/*
 * Hosts the main screen's bottom navigation: five radio buttons map to tab indices 0–4, and
 * setTabSelection unchecks every button, hides every fragment created so far, then creates the
 * chosen fragment on first use or shows the existing one in R.id.content. Fragments are kept, not
 * replaced, so each tab retains its state. initData also starts a version check and opens tab 0.
 * The back key asks for confirmation before ending the whole process, and every resume after the
 * first pause asks the main fragment to update.
 */
package com.belvirix.blife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.belvirix.blife.R;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.fragment.BLifeFragment;
import com.belvirix.blife.fragment.MainFragment;
import com.belvirix.blife.fragment.SettingFragment;
import com.belvirix.blife.fragment.ShoppingCartFragment;
import com.belvirix.blife.fragment.StewardFragment;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevFActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.version.VersionManager;

public class MainActivity extends ZDevFActivity {
	@BindID(id = R.id.navig_btn_main)
	private RadioButton navig_btn_main;
	@BindID(id = R.id.navig_btn_guanjia)
	private RadioButton navig_btn_guanjia;
	@BindID(id = R.id.navig_btn_life)
	private RadioButton navig_btn_life;
	@BindID(id = R.id.navig_btn_my)
	private RadioButton navig_btn_my;
	@BindID(id = R.id.navig_btn_shop)
	private RadioButton navig_btn_shop;

	private FragmentManager fragmentManager;
	public MainFragment mainFragment;
	private BLifeFragment bLifeFragment;
	private StewardFragment stewardFragment;
	private SettingFragment settingFragment;
	private ShoppingCartFragment cartFragment;
	public int remind = 0;
	/**
	 * Lets the first cart selection skip initData, since the fragment was just created; every
	 * later selection refreshes it.
	 */
	private boolean cartShownBefore = false;
	/**
	 * False until the first onPause, so the resume that follows start-up does not call
	 * mainFragment.update.
	 */
	private boolean isUpdate = false;

	@Override
	public int initLayoutView() {
		return R.layout.activity_main;
	}

	@Override
	public void initData() {
		VersionManager
				.with(this)
				.checkVersion(
						"http://app.example/api/getVersion?APPKey=YOUR_APP_KEY&phone=Android",
						false);
		fragmentManager = getSupportFragmentManager();
		// Performs the same steps as setTabSelection(0) for the initial tab.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		navig_btn_main.setChecked(true);
		if (mainFragment == null) {
			mainFragment = new MainFragment();
			transaction.add(R.id.content, mainFragment);
		} else {
			transaction.show(mainFragment);
		}
		transaction.commit();

	}

	@Override
	public void initViewListener() {

	}

	/**
	 * Maps the tapped button id to a tab index; the shop button is 3 and the "my" button is 4, and
	 * unknown ids do nothing.
	 */
	public void bottomClick(View v) {
		switch (v.getId()) {
		case R.id.navig_btn_main:
			setTabSelection(0);
			break;
		case R.id.navig_btn_guanjia:
			setTabSelection(1);
			break;
		case R.id.navig_btn_life:
			setTabSelection(2);
			break;
		case R.id.navig_btn_shop:
			setTabSelection(3);
			break;
		case R.id.navig_btn_my:
			setTabSelection(4);
			break;
		default:
			break;
		}
	}

	public void setTabSelection(int index) {
		// Every button is unchecked and every existing fragment hidden before the chosen one is
		// checked and shown, so only one tab is visible at a time.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			navig_btn_main.setChecked(true);
			if (mainFragment == null) {
				mainFragment = new MainFragment();
				transaction.add(R.id.content, mainFragment);
			} else {
				transaction.show(mainFragment);
			}
			break;
		case 1:
			navig_btn_guanjia.setChecked(true);
			if (stewardFragment == null) {
				stewardFragment = new StewardFragment();
				transaction.add(R.id.content, stewardFragment);
			} else {
				transaction.show(stewardFragment);
			}
			break;
		case 2:
			navig_btn_life.setChecked(true);
			if (bLifeFragment == null) {
				bLifeFragment = new BLifeFragment();
				transaction.add(R.id.content, bLifeFragment);
			} else {
				transaction.show(bLifeFragment);
			}
			break;
		case 3:
			navig_btn_shop.setChecked(true);
			if (cartFragment == null) {
				cartFragment = new ShoppingCartFragment();
				transaction.add(R.id.content, cartFragment);
			} else {
				transaction.show(cartFragment);
			}

			// First tap on the cart: the fragment is created and the flag is still false, so
			// initData is skipped; on the second tap initData runs before the fragment is shown.
			if (cartShownBefore) {
				cartFragment.initData();
			}
			cartShownBefore = true;
			break;
		case 4:
			navig_btn_my.setChecked(true);
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
				transaction.add(R.id.content, settingFragment);
			} else {
				// An existing settings fragment rechecks the login state before it reappears; a
				// newly created one does not go through this call.
				settingFragment.checkIsAlreadyLogin();
				transaction.show(settingFragment);
			}
			break;
		default:
			break;
		}
		transaction.commit();
	}

	private void clearSelection() {
		navig_btn_main.setChecked(false);
		navig_btn_guanjia.setChecked(false);
		navig_btn_life.setChecked(false);
		navig_btn_my.setChecked(false);
		navig_btn_shop.setChecked(false);

	}

	/**
	 * Hides every fragment field that is non-null; tabs never opened are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mainFragment != null) {
			transaction.hide(mainFragment);
		}
		if (stewardFragment != null) {
			transaction.hide(stewardFragment);
		}
		if (bLifeFragment != null) {
			transaction.hide(bLifeFragment);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
		if (cartFragment != null) {
			transaction.hide(cartFragment);
		}
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle("退出")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The application context's onTerminate runs first, then the process ends
						// itself instead of just closing this activity.
						AppContext.getInstance().onTerminate();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}).setNegativeButton("取消", null).create().show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (isUpdate) {
			// Runs on every resume after the activity has been paused at least once.
			mainFragment.update();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on each pause so the next onResume calls mainFragment.update.
		isUpdate = true;
		MobclickAgent.onPause(this);
	}
}
