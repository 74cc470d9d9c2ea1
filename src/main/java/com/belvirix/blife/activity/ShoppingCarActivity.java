/*
 * Hosts the shopping cart in a fragment under a titled header whose back button closes the
 * activity. initData adds a new ShoppingCartFragment to the R.id.content container, or shows the
 * existing one if carFragment is already set, then commits the transaction. The activity reports
 * resume and pause to the analytics agent for session timing.
 */
package com.belvirix.blife.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.fragment.ShoppingCartFragment;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevFActivity;
import com.lanrilor.annotation.BindID;

/**
 * “购物车”页承载视图
 */
public class ShoppingCarActivity extends ZDevFActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private ImageButton head_return;

	private FragmentManager fragmentManager;
	private ShoppingCartFragment carFragment;

	@Override
	public int initLayoutView() {
		return R.layout.activity_shopping_cars;
	}

	@Override
	public void initData() {

		head_title.setText("购物车");

		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// carFragment is assigned only in this method, so a first initData always adds it; the
		// show branch applies only to a repeat call on the same instance.
		if (carFragment == null) {
			carFragment = new ShoppingCartFragment();
			transaction.add(R.id.content, carFragment);
		} else {
			transaction.show(carFragment);
		}

		// Neither the add nor the show takes effect until the transaction is committed.
		transaction.commit();
	}

	@Override
	public void initViewListener() {
		this.head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShoppingCarActivity.this.finish();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
