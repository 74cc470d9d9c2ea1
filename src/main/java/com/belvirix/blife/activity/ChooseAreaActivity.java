/*
 * Lets the user choose a home address step by step and saves it to their profile on the server. A
 * three-wheel picker (province, city, district) is filled from a region tree, read from a cache or
 * fetched once and then cached. The chosen district IDs drive a community list, which can also
 * come from a name search. A community leads to a building list, a building to a house-number
 * list, and a house pick reveals the save button. Network work runs in ZDevAsyncExecutor tasks
 * whose background step returns 1 on success or 0 on failure. The foreground step dismisses the
 * shared progressDialog field and reacts to that result.
 */
package com.belvirix.blife.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.belvirix.blife.R;
import com.belvirix.blife.adapter.WheelAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLAddress;
import com.belvirix.blife.bean.BLFloor;
import com.belvirix.blife.bean.BLHouseArea;
import com.belvirix.blife.bean.BLHouseNumber;
import com.belvirix.blife.net.service.BLCommunityService;
import com.belvirix.blife.net.service.BLUserService;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.TosGallery;
import com.lanrilor.custom.view.TosGallery.OnEndFlingListener;
import com.lanrilor.custom.view.WheelView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.DialogBuildUtils.DialogStyle;
import com.lanrilor.util.ZDevStringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseAreaActivity extends ZDevActivity {
	@BindID(id = R.id.ca_address_btn)
	private Button ca_address_btn;
	/**
	 * Created by buildDialog from the picker layout, so they stay null until the picker is first
	 * built.
	 */
	private WheelView provinceWheel, cityWheel, areaWheel;
	/**
	 * The fling listeners swap each adapter's addressList in place and notify it, rather than
	 * creating new adapters.
	 */
	private WheelAdapter proAdapter, cityAdapter, areaAdapter;
	private AlertDialog chooseDialog;
	/**
	 * Region tree: the children of blAddress.get(0) are the provinces, and each entry's _child
	 * holds the next level down.
	 */
	private ArrayList<BLAddress> blAddress;
	private Dialog progressDialog, houseDialog, areaDialog, louDialog;//houseDialog：选择房号对话框，areaDialog：选择小区对话框，louDialog:选择楼号对话框
	/**
	 * Set only when the picker's OK button is pressed; builderAreaDialog sends them to request the
	 * region's communities.
	 */
	private int provinceID, cityID, areaID;
	@BindID(id = R.id.head_return)
	private ImageButton head_return;
	@BindID(id = R.id.ca_house_btn)
	private Button ca_house_btn;
	@BindID(id = R.id.ca_lou_btn)
	private Button ca_lou_btn;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.ca_area_btn)
	private Button ca_area_btn;
	/**
	 * Holds the latest community result, written by both the region request and the name search,
	 * and read by their list dialogs.
	 */
	private List<BLHouseArea> blHouseArea;
	private BLHouseArea currentHouseArea;
	private BLFloor currentFloor;
	private BLHouseNumber currentHouseNumber;
	/**
	 * With -1 the single-choice lists open with nothing checked; after a pick the index is kept
	 * and pre-checks that row the next time a list opens.
	 */
	private int currentHouseAreaIndex = -1,currentFloorIndex = -1,currentHouseNumberIndex = -1;
	@BindID(id = R.id.save_btn)
	private ImageButton save_btn;
	private int cid = 0;//cid=0: 第一次保存  ;cid!=0:说明不是第一次选择地址
	@Override
	public int initLayoutView()
	{
		
		return R.layout.activity_choose_pca;
	}

	@Override
	public void initData()
	{
		AppContext app = (AppContext) AppContext.getInstance();
		// Remembers the previously saved community so a successful save can remove its push tag.
		if(app.user != null && app.user.cid != 0)
		{
			cid = app.user.cid;
		}
		head_title.setText("住址选择");
		showChooseDialog();
	}
	@Override
	public void initViewListener()
	{
		head_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ca_address_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChooseDialog();
			}
		});
		ca_area_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// builderAreaDialog dismisses this once its request finishes; builderLouDialog and
				// builderHouseDialog dismiss it on their empty-list returns and before showing
				// their lists.
				progressDialog.show();
				builderAreaDialog();
				
			}
		});
		ca_lou_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.show();
				builderLouDialog();
			}
		});
		ca_house_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.show();
				builderHouseDialog(); 
			}
		});
		save_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user's address, building and community are overwritten before the request is
				// sent, so app.user keeps the new values even if the save fails.
				AppContext app = (AppContext) AppContext.getInstance(); 
				StringBuilder builder = new StringBuilder();
				builder.append(ca_address_btn.getText()).append("-");
				// The community part is added only when ca_area_btn shows something other than its
				// placeholder text. Searching by name resets that text, as it puts the community
				// title in ca_address_btn.
				if (!ca_area_btn.getText().equals("选择小区")) {
					builder.append(ca_area_btn.getText()).append("-");
				}
				// For example, with "P省C市D" in the address button, community Garden, building B3
				// and house 101, the result is "P省C市D-Garden-B3-101".
				builder.append(ca_lou_btn.getText()).append("-")
						.append(ca_house_btn.getText());
				app.user.address = builder.toString();
				// These reads rely on currentFloor, currentHouseArea and currentHouseNumber being
				// set. save_btn only becomes visible after a house pick, which in turn needs a
				// community pick and a building pick.
				app.user.build_id = currentFloor.id;
				app.user.build_name = currentFloor.name;
				app.user.cid = currentHouseArea.id;
				app.user.comm_name = currentHouseArea.title;
				app.user.house_number = currentHouseNumber.house_number;
				// A new progress dialog replaces the shared field, so later dismiss calls act on
				// this one.
				progressDialog = new DialogBuildUtils(ChooseAreaActivity.this, DialogStyle.ProgressDialog).create();
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				new ZDevAsyncExecutor()
				{

					@Override
					public void doForegroundTask(int result)
					{
						progressDialog.dismiss();
						if(result == 1)
						{
							AppContext app = (AppContext) AppContext.getInstance();
							app.loginInfo(app.user);
							/*
							 * 保存成功后,把小区ID设为信鸽推送的tag,
							 * 如果之前已经选择过小区,删除原来的tag
							 */
							XGPushManager.setTag(ChooseAreaActivity.this,app.user.cid + "");
							// The old tag is removed only when a community was saved before and
							// the new one has a different ID; re-saving the same community just
							// sets the same tag again.
							if(cid != 0 && cid != app.user.cid)
							{
								XGPushManager.deleteTag(ChooseAreaActivity.this, cid + "");
							}
							NewDataToast.makeText(ChooseAreaActivity.this, "保存成功").show();							
							finish();
						}
						else
						{
							NewDataToast.makeText(ChooseAreaActivity.this, "保存失败,请重试...").show();
						}
					}

					@Override
					public int doBackgroundTask()
					{
						try
						{
							AppContext app = (AppContext) AppContext.getInstance();
							BLUserService service = new BLUserService();
							// A false result and a network exception both end in 0; in the
							// exception case the exception's own toast is shown.
							boolean isOK = service.doModify(app.user);
							if(isOK)
							{
								return 1;
							}
						}
						catch (NetConnectErrorException e)
						{
							e.showErrorToast();
						}
						return 0;
					}
				}.execute();
			}
		});
	}
	/**
	 * Uses the cached region tree when present and fetches it only when the cache returns null.
	 * chooseDialog is built once and then reused, so the wheels keep their positions between
	 * openings.
	 */
	private void showChooseDialog()
	{
		progressDialog = new DialogBuildUtils(ChooseAreaActivity.this, DialogStyle.ProgressDialog).create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		ZDevCaches caches = ZDevCaches.get(this, "chooseArea");
		blAddress = (ArrayList<BLAddress>) caches.getObject("chooseArea");
		if (blAddress != null)
		{
			if (chooseDialog == null)
			{
				buildDialog();
			}
			progressDialog.dismiss();
			chooseDialog.show();
		}
		else
		{
			// The fetched tree is assigned to blAddress inside the background step, which
			// buildDialog reads in the foreground step.
			new ZDevAsyncExecutor()
			{
				@Override
				public void doForegroundTask(int result)
				{
					progressDialog.dismiss();
					if (result == 1)
					{
						if (chooseDialog == null)
						{
							buildDialog();
						}
						chooseDialog.show();
					}
					else if (result == 0)
					{
						NewDataToast.makeText(ChooseAreaActivity.this, "读取信息失败,请重试...").show();
					}
				}

				@Override
				public int doBackgroundTask()
				{
					try
					{
						BLCommunityService service = new BLCommunityService();
						blAddress = (ArrayList<BLAddress>) service.get_region();
						if (blAddress != null)
						{
							ZDevCaches caches = ZDevCaches.get(ChooseAreaActivity.this, "chooseArea");
							// The cache lifetime passed here is 60*60*24*7 = 604800. Until the
							// entry expires, the next showChooseDialog reads the cache instead of
							// the network.
							caches.put("chooseArea", blAddress, 60 * 60 * 24 * 7);
							return 1;
						}
					}
					catch (NetConnectErrorException e)
					{
						e.showErrorToast();
					}
					return 0;
				}
			}.execute();
		}
	}

	/**
	 * The dialog is shown before its window content is replaced with the custom layout. Callers
	 * then call show() again on the same instance.
	 */
	private void buildDialog()
	{
		chooseDialog = new AlertDialog.Builder(this).create();
		chooseDialog.show();
		Window window = chooseDialog.getWindow();
		final View view = getLayoutInflater().inflate(R.layout.pop_city_choose, null);
		window.setContentView(view);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Clearing this flag lets the EditText inside the custom dialog layout bring up the soft
		// keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		provinceWheel = (WheelView) window.findViewById(R.id.provinceWheel);
		cityWheel = (WheelView) window.findViewById(R.id.cityWheel);
		areaWheel = (WheelView) window.findViewById(R.id.areaWheel);
		final EditText editText = (EditText) window.findViewById(R.id.area_edit);
		ImageButton edit_btn = (ImageButton) window.findViewById(R.id.edit_btn);
		Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);
		editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int keyAction, KeyEvent keyEvent)
			{
				if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{// 拦截回车键
					return true;
				}
				return false;
			}
		});
		edit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty input, or input that ZDevStringUtils.isEmpty rejects, only shows a toast
				// and keeps the picker open.
				if(editText.length() == 0 || ZDevStringUtils.isEmpty(editText.getText().toString())){
					NewDataToast.makeText(ChooseAreaActivity.this, "请输入小区名称").show();
				} else{
					progressDialog.show();
					InputMethodManager inputmanger = (InputMethodManager) ChooseAreaActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
					// The search runs in the background while the picker closes at once; results
					// appear in a separate community list.
					searchAndbuilderAreaDialog(editText.getText().toString());
					chooseDialog.dismiss();
				}
			}
		});

		chooseOK_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Each wheel must have a selected item here; the three IDs are then kept for the
				// region community request.
				BLAddress proBL = (BLAddress) provinceWheel.getSelectedItem();
				provinceID = proBL.id;
				String provinceStr = proBL.name;
				BLAddress ciBL = (BLAddress) cityWheel.getSelectedItem();
				cityID = ciBL.id;
				String cityStr = ciBL.name;
				BLAddress areaBL = (BLAddress) areaWheel.getSelectedItem();
				areaID = areaBL.id;
				String areaStr = areaBL.name;
				// The labels further down the chain are reset and the building, house and save
				// buttons are hidden. Saving therefore needs a fresh community, building and house
				// pick after the region changes.
				ca_area_btn.setText("选择小区");
				ca_lou_btn.setText("选择楼栋");
				ca_house_btn.setText("选择房号");
				ca_lou_btn.setVisibility(View.GONE);
				ca_house_btn.setVisibility(View.GONE);
				save_btn.setVisibility(View.GONE);
				ca_address_btn.setText(provinceStr + "省" + cityStr + "市" + areaStr);
				chooseDialog.dismiss();
				ca_area_btn.setVisibility(View.VISIBLE);
			}
		});

		// The wheels start on the first province, that province's first city and that city's
		// districts. This requires each of those lists to be non-empty.
		proAdapter = new WheelAdapter(this, blAddress.get(0)._child);
		provinceWheel.setAdapter(proAdapter);
		cityAdapter = new WheelAdapter(this, blAddress.get(0)._child.get(0)._child);
		cityWheel.setAdapter(cityAdapter);
		areaAdapter = new WheelAdapter(this, blAddress.get(0)._child.get(0)._child.get(0)._child);
		areaWheel.setAdapter(areaAdapter);
		provinceWheel.setOnEndFlingListener(new OnEndFlingListener() {

			@Override
			public void onEndFling(TosGallery v) {
				int pos = v.getSelectedItemPosition();
				BLAddress adress = proAdapter.addressList.get(pos);
				if (adress._child != null) {
					// If the city wheel already shows this province's cities (same pid on the
					// first entry), nothing changes. Otherwise the cities are replaced and the
					// districts are reset to those of the new first city.
					if (cityAdapter.addressList.size() > 0
							&& cityAdapter.addressList.get(0).pid == adress._child
									.get(0).pid)
						;
					else {
						cityAdapter.addressList = adress._child;
						// A first city without children gets an empty district list instead of
						// null.
						if (adress._child.get(0)._child == null)
							areaAdapter.addressList = new ArrayList<BLAddress>();
						else
							areaAdapter.addressList = adress._child.get(0)._child;
						cityAdapter.notifyDataSetChanged();
						areaAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		cityWheel.setOnEndFlingListener(new OnEndFlingListener() {

			@Override
			public void onEndFling(TosGallery v) {
				int pos = v.getSelectedItemPosition();
				BLAddress adress = cityAdapter.addressList.get(pos);
				// Same pattern one level down: a city without children empties the district wheel.
				if (adress._child == null)
					areaAdapter.addressList = new ArrayList<BLAddress>();
				else {
					if (areaAdapter.addressList.size() > 0
							&& areaAdapter.addressList.get(0).pid == adress._child
									.get(0).pid)
						return;
					areaAdapter.addressList = adress._child;
				}
				areaAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Name search. A pick puts the community title in the address button and resets the community
	 * button to its placeholder, then opens the building list right away.
	 */
	private void searchAndbuilderAreaDialog(final String words) {
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int result) {
				progressDialog.dismiss();
				// 隐藏输入法对话框
				View view = ChooseAreaActivity.this.getWindow()
						.peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) ChooseAreaActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				if (result == 1) {
					AlertDialog.Builder builder = new Builder(
							ChooseAreaActivity.this);
					builder.setTitle("请选择小区");
					// An empty result list still opens the dialog, just with no rows; only a null
					// result reaches the "not found" toast.
					int size = blHouseArea.size();
					String[] item = new String[size];
					for (int i = 0; i < size; i++) {
						item[i] = blHouseArea.get(i).title;
					}
					builder.setSingleChoiceItems(item,
							currentHouseAreaIndex,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									currentHouseAreaIndex = which;
									currentHouseArea = blHouseArea.get(which);
									ca_lou_btn.setVisibility(View.VISIBLE);
									ca_house_btn.setVisibility(View.GONE);
									save_btn.setVisibility(View.GONE);
									ca_area_btn.setText("选择小区");
									ca_address_btn
											.setText(currentHouseArea.title);
									dialog.dismiss();
									builderLouDialog();
								}
							});
					builder.setPositiveButton("取消", null);
					areaDialog = builder.create();
					areaDialog.show();
				} else if (result == 0) {
					NewDataToast.makeText(ChooseAreaActivity.this,
							"没有找到小区信息,请重新搜索...").show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					BLCommunityService service = new BLCommunityService();
					blHouseArea = service.getCommunityList(words);
					if (blHouseArea != null) {
						return 1;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

	/**
	 * Requests the communities for the province, city and district IDs saved by the picker's OK
	 * button.
	 */
	private void builderAreaDialog()
	{
		new ZDevAsyncExecutor()
		{
			@Override
			public void doForegroundTask(int result)
			{
				progressDialog.dismiss();
				if (result == 1)
				{
					AlertDialog.Builder builder = new Builder(ChooseAreaActivity.this);
					builder.setTitle("请选择小区");
					int size = blHouseArea.size();
					String[] item = new String[size];
					for (int i = 0; i < size; i++)
					{
						item[i] = blHouseArea.get(i).title;
					}
					builder.setSingleChoiceItems(item, currentHouseAreaIndex, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							currentHouseAreaIndex = which;
							currentHouseArea = blHouseArea.get(which);
							// A new community resets the building label to its prompt and opens
							// the building list right away.
							ca_lou_btn.setText("点击选择楼栋");
							ca_lou_btn.setVisibility(View.VISIBLE);
							// A new community hides the house-number and save buttons until a
							// building and a house have been chosen again.
							ca_house_btn.setVisibility(View.GONE);
							save_btn.setVisibility(View.GONE);
							ca_area_btn.setText(currentHouseArea.title);
							dialog.dismiss();
							builderLouDialog();
						}
					});
					builder.setPositiveButton("取消", null);
					areaDialog = builder.create();
					areaDialog.show();
				}
				else if (result == 0)
				{
					NewDataToast.makeText(ChooseAreaActivity.this, "没有小区信息...").show();
				}
			}
			@Override
			public int doBackgroundTask()
			{
				try
				{
					BLCommunityService service = new BLCommunityService();
					blHouseArea = service.getCommunityList(provinceID, cityID, areaID);
					if(blHouseArea != null)
					{
						return 1;
					}
				}
				catch (NetConnectErrorException e)
				{
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}
	
	/**
	 * Builds the list synchronously from currentHouseArea, which must already be set. A null or
	 * empty building list ends with a toast instead of a dialog.
	 */
	private void builderLouDialog()
	{
		AlertDialog.Builder builder = new Builder(ChooseAreaActivity.this);
		builder.setTitle("请选择楼栋");
		if(currentHouseArea.build_list == null)
		{
			NewDataToast.makeText(ChooseAreaActivity.this, "该小区没有楼栋信息").show();
			progressDialog.dismiss();
			return;
		}
		int size = currentHouseArea.build_list.size();
		if(size == 0)
		{
			NewDataToast.makeText(ChooseAreaActivity.this, "该小区没有楼栋信息").show();
			progressDialog.dismiss();
			return;
		}
		String[] item = new String[size];
		for (int i = 0; i < size; i++)
		{
			item[i] = currentHouseArea.build_list.get(i).name;
		}
		builder.setSingleChoiceItems(item, currentFloorIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				currentFloorIndex = which;
				currentFloor = currentHouseArea.build_list.get(which);
				// Picking a building resets the house label, shows the house button, hides save
				// and opens the house list right away.
				ca_house_btn.setText("点击选择房号");
				ca_house_btn.setVisibility(View.VISIBLE);
				save_btn.setVisibility(View.GONE);
				ca_lou_btn.setText(currentFloor.name);
				dialog.dismiss();
				builderHouseDialog();
			}
		});
		builder.setPositiveButton("取消", null);
		progressDialog.dismiss();
		louDialog = builder.create();
		louDialog.show();
	}

	/**
	 * Builds the list from currentFloor.house_list; an empty list shows a toast and leaves save
	 * hidden.
	 */
	private void builderHouseDialog()
	{
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle("请选择房号");
		int size = currentFloor.house_list.size();
		if(size == 0)
		{
			NewDataToast.makeText(ChooseAreaActivity.this, "该楼栋没有房号信息").show();
			progressDialog.dismiss();
			return;
		}
		String[] item = new String[size];
		for (int i = 0; i < size; i++)
		{
			item[i] = currentFloor.house_list.get(i).house_number;
		}
		builder.setSingleChoiceItems(item, currentHouseNumberIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				currentHouseNumberIndex = which;
				currentHouseNumber = currentFloor.house_list.get(which);
				// This is the only place save_btn is made visible, which guarantees that the save
				// handler's three current* fields are set.
				save_btn.setVisibility(View.VISIBLE);
				ca_house_btn.setText(currentHouseNumber.house_number);
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("取消", null);
		progressDialog.dismiss();
		houseDialog = builder.create();
		houseDialog.show();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics library can measure time spent on
		// this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
