/*
 * Shows a header screen with two switchable fragment tabs, notices and activities, inside the
 * list_content container. initData adds the notices fragment on first start, and radiobtnClick
 * swaps tabs by hiding every fragment already created and then either adding the chosen one the
 * first time or showing it again. Fragments are created lazily and kept in fields, so switching
 * back reuses the same instance instead of rebuilding it. fragmentManager is only set in initData,
 * so radiobtnClick relies on initData having run first.
 */
package com.belvirix.blife.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.fragment.PropertyActivityFragment;
import com.belvirix.blife.fragment.PropertyInforFragment;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevFActivity;
import com.lanrilor.annotation.BindID;

public class PropertyCommunityActivity extends ZDevFActivity{
	
	@BindID(id=R.id.head_return)
	private ImageButton head_return;
	@BindID(id=R.id.head_service)
	private ImageButton head_service;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	private FragmentManager fragmentManager;
	/**
	 * Null until its tab is first chosen; a non-null value means the fragment has already been
	 * added to list_content.
	 */
	private PropertyActivityFragment propertyActivityFragment=null;
	private PropertyInforFragment propertyInforFragment=null;
	@Override
	public int initLayoutView() {
		return R.layout.activity_property_announcement;
	}
	@Override
	public void initData() {
		 head_service.setVisibility(View.GONE);
		 head_title.setText("物业通知公告");
		 fragmentManager = getSupportFragmentManager();
	     FragmentTransaction transaction = fragmentManager.beginTransaction();
		 // On a fresh start this field is null, so the notices fragment is added; the else branch
		 // only shows an existing instance.
		 if(propertyInforFragment==null){
			 propertyInforFragment = new PropertyInforFragment();
			 transaction.add(R.id.list_content,propertyInforFragment);
		 }else{
		     transaction.show(propertyInforFragment);
		 }
		 transaction.commit();
		
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Click ids other than the two radio buttons still hide both fragments and commit, which
	 * leaves the container showing nothing.
	 */
	public void radiobtnClick(View v){
		 FragmentTransaction transaction = fragmentManager.beginTransaction();
		 // Hiding everything first keeps at most one fragment visible; e.g. with both created,
		 // choosing activity hides both, then shows activity.
		 hideFragment(transaction);
	     switch (v.getId()){
			case R.id.radiobutton_infor:
				if(propertyInforFragment==null){
					propertyInforFragment = new PropertyInforFragment();
                   transaction.add(R.id.list_content,propertyInforFragment);
                }else{
				    transaction.show(propertyInforFragment);
			    }
				break;
			case R.id.radiobutton_activity:
				if(propertyActivityFragment==null){
					propertyActivityFragment = new PropertyActivityFragment();
					   transaction.add(R.id.list_content,propertyActivityFragment);
				}else{
				    transaction.show(propertyActivityFragment);
			    }
				break;
		}
	     transaction.commit();
	}
	private void hideFragment(FragmentTransaction transaction) {
		if(propertyInforFragment!=null){
			transaction.hide(propertyInforFragment);
		}
		if(propertyActivityFragment!=null){
			transaction.hide(propertyActivityFragment);
		}
	}
	@Override
    public void onResume() {
        super.onResume();
        // Reports the screen as resumed to Umeng analytics; paired with the onPause call so the
        // time on this screen is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
	
	}

}
