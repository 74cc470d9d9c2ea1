/*
 * Lists the express parcels waiting for the logged-in user and lets them register a new one.
 * onResume controls access based on the user: with no user it opens a login dialog whose outcome
 * reaches loginHandler, with incomplete address data it asks the user to fill it in, and otherwise
 * it shows the arrival count and loads the list once. getData fetches the list on a background
 * thread, and also the count while remind is still -1, then fills the adapter on the UI thread.
 * The dialog built by addinbox submits a new parcel and reloads the list through getData on
 * success.
 */
package com.belvirix.blife.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.adapter.MyInboxAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLMyEMS;
import com.belvirix.blife.net.service.BLKuaidiService;
import com.belvirix.blife.util.CreateDialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

/**
 * 描述：我的收件箱
 */
public class MyInboxActivity extends ZDevActivity {

	@BindID(id = R.id.kuaidi_arrive)
	private TextView main_Ems;

	@BindID(id = R.id.add_inbox)
	private ImageButton add_inbox;

	@BindID(id = R.id.inbox_list)
	private ZDevListView inbox_list;

	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;

	private List<BLMyEMS> inboxList = null;
	private MyInboxAdapter inboxAdapter = null;
	private AlertDialog dialog;
	/**
	 * Cleared only in onResume, after the first getData there; later resumes keep the loaded list
	 * and only redraw the count.
	 */
	private boolean firstLoad = true;
	/**
	 * Holds -1 when the intent carried no "remind" extra and the count is not yet known. In that
	 * case getData asks the server for the count, and it is kept on later resumes.
	 */
	private int remind = -1;
	/**
	 * Choices for the parcel type spinner in the add dialog; the selected text is sent as it is
	 * shown.
	 */
	private String[] types = { "文件", "包裹", "大件" };
	@BindID(id = R.id.head_title)
	private TextView head_title;

	@BindID(id = R.id.head_return)
	private ImageButton head_return;

	public int initLayoutView() {
		return R.layout.activity_kuaidi_inbox;
	}

	public void initData() {
		head_title.setText("美世界 美生活");
	}

	// 判断当前登录用户信息是否完整(建筑#，门牌#)
	private boolean userInfoIsFull() {
		// Callers reach this only when app.user is set: onResume checks it first, and loginHandler
		// calls it after a login. A zero cid or build_id or an empty house number counts as
		// incomplete, and these three values are what getData and the add dialog send to the
		// server.
		AppContext app = (AppContext) AppContext.getInstance();
		if (app.user.cid == 0 || app.user.build_id == 0
				|| ZDevStringUtils.isEmpty(app.user.house_number)) {
			return false;
		} else {
			return true;
		}
	}

	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MyInboxActivity.this.finish();
			}
		});

		// 添加收件箱
		add_inbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addinbox();
			}
		});

		inbox_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyInboxActivity.this,
						OnlineBuyActivity.class);
				// The parcel's express_company goes out as "kuaidi_name" and its express_number as
				// "kuaidi_type", and type is fixed at 7.
				intent.putExtra("kuaidi_name",
						inboxList.get(position).express_company);
				intent.putExtra("kuaidi_type",
						inboxList.get(position).express_number);
				intent.putExtra("type", 7);
				startActivity(intent);
			}
		});
	}

	private void getData() {
		new ZDevAsyncExecutor() {
			public void doForegroundTask(int result) {
				show_progressBar.setVisibility(View.GONE);
				// Runs on failure too, so the count text is refreshed even when the list does not
				// load.
				setText();
				if (result == 1) {
					if (inboxAdapter == null) {
						inboxAdapter = new MyInboxAdapter(MyInboxActivity.this,
								inboxList);
						inbox_list.setAdapter(inboxAdapter);
					} else {
						// Later loads keep the adapter and swap in the new list instead of
						// building a new adapter.
						inboxAdapter.listItems = inboxList;
						inboxAdapter.notifyDataSetChanged();
					}
					inbox_list.finishedLoad("已显示全部");
				} else {
					// Result 0 covers both a network error and a null list; an empty but non-null
					// list takes the success branch.
					NewDataToast.makeText(MyInboxActivity.this, "收件箱内没有快递！")
							.show();
				}
			}

			public int doBackgroundTask() {
				try {
					AppContext app = (AppContext) AppContext.getInstance();
					BLKuaidiService kuaidiService = new BLKuaidiService();
					// Runs off the UI thread; inboxList and remind are written here and read
					// afterwards by doForegroundTask.
					inboxList = kuaidiService.doGetMyInbox(app.user.cid,
							app.user.build_id, app.user.house_number);

					if (remind == -1) {
						Log.i("TAG", app.user.id + "....");
						remind = kuaidiService.doGetInboxRemind(app.user.id);
					}
					if (inboxList != null) {
						return 1;
					}
				} catch (NetConnectErrorException e) {
					// The error toast is shown from the background task, and the method then falls
					// through to return 0.
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
	}

	private void setText() {
		// For remind = 3 the text is 快递到达通知：您有3件快递到达物管中心, indexOf finds "3" at index 9, and the
		// red bold spans cover [9, 10); for 12 they cover [9, 11). The template holds no digit
		// before the count, so the first match is the count.
		if (remind > 0) {
			String str = String.format("快递到达通知：您有%d件快递到达物管中心", remind);
			int start = str.indexOf("" + remind);
			int end = start + ("" + remind).length();
			SpannableString msp = new SpannableString(str);
        	msp.setSpan(new ForegroundColorSpan(Color.RED), start,end , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	msp.setSpan(new StyleSpan(Typeface.BOLD),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			main_Ems.setText(msp);
		} else {
			// Covers 0 as well as the -1 that means the count is not known yet.
			main_Ems.setText("暂时没有您的快递！");
		}
	}

	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示信息");
		// 设置 opens MyInfoActivity with this screen left underneath, and 取消 closes this screen,
		// since the list cannot be loaded without the address data.
		builder.setMessage("您还没有设置个人信息")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(MyInboxActivity.this,
								MyInfoActivity.class));
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MyInboxActivity.this.finish();
							}
						}).create().show();
	}

	private Handler loginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// LOGINED repeats the address check from onResume and then loads the list; firstLoad
			// is not changed on this path. A what of 1000 closes the screen, and any other value
			// is ignored.
			if (msg.what == CreateDialogUtil.LOGINED) {
				if (!userInfoIsFull()) {
					dialog();
				} else {
					getData();
				}
			} else if (msg.what == 1000) {
				MyInboxActivity.this.finish();
			}
		};
	};

	// 添加快递单的弹出框
	private void addinbox() {
		dialog = new AlertDialog.Builder(MyInboxActivity.this).create();
		// The dialog is shown before its content is replaced, because AlertDialog installs its own
		// layout on first show and would overwrite a view set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		View view = (getLayoutInflater().inflate(
				R.layout.pop_add_kuaidi, null));
		window.setContentView(view);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// AlertDialog sets this flag when its own content has no text field, and that flag would
		// keep the soft keyboard from opening for the EditTexts in the custom layout.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		final Spinner kuaidi_name = (Spinner) window
				.findViewById(R.id.kuaidi_name);
		final EditText kuaidi_numbers = (EditText) window
				.findViewById(R.id.kuaidi_numbers);
		final Spinner kuaidi_type = (Spinner) window
				.findViewById(R.id.kuaidi_type);
		ArrayAdapter<String> ada = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types);
		ada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		kuaidi_type.setAdapter(ada);

		// Courier names come from the R.array.kuaidi resource, while parcel types come from the
		// types array.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.kuaidi,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		kuaidi_name.setAdapter(adapter);

		final EditText kuaidi_describe = (EditText) window
				.findViewById(R.id.kuaidi_describe);

		ImageButton head_return = (ImageButton) window
				.findViewById(R.id.head_return);
		Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);

		head_return.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		chooseOK_btn.setOnClickListener(new View.OnClickListener() {
			private ProgressDialog progressDialog;

			public void onClick(View v) {
				// Only the tracking number is required; the description may be left empty.
				if (ZDevStringUtils.isEmpty(kuaidi_numbers.getText().toString())) {
					NewDataToast.makeText(MyInboxActivity.this, "快递单号不能为空！")
							.show();
				} else {
					progressDialog = new ProgressDialog(MyInboxActivity.this);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setTitle("提示:");
					progressDialog.setMessage("正在提交.请稍后...");
					progressDialog.show();

					new ZDevAsyncExecutor() {
						public void doForegroundTask(int result) {
							if (result == 1) {
								dialog.dismiss();
								NewDataToast.makeText(MyInboxActivity.this, "添加成功！")
										.show();
								// Empties the list shown and notifies the adapter before getData
								// reloads it.
								if (inboxList != null && inboxList.size() > 0) {
									inboxList.clear();
									inboxAdapter.notifyDataSetChanged();
								}
								getData();
								// The progress dialog closes right after the reload starts, not
								// when it finishes.
								progressDialog.dismiss();
							} else {
								progressDialog.dismiss();
								NewDataToast.makeText(MyInboxActivity.this,
										"输入的信息有误，添加失败！").show();
							}
						}

						public int doBackgroundTask() {
							try {
								AppContext app = (AppContext) AppContext
										.getInstance();
								BLKuaidiService kuaidiService = new BLKuaidiService();
								// Reads the spinners and text fields from inside this background
								// task, and the selected items are sent as their display text.
								boolean isOK = kuaidiService.doAddMyInbox(
										app.user.cid, app.user.build_id,
										app.user.house_number,
										kuaidi_type.getSelectedItem().toString(),
										kuaidi_numbers.getText().toString(),
										kuaidi_name.getSelectedItem()
												.toString(), kuaidi_describe
												.getText().toString());

								if (isOK) {
									return 1;
								}
							} catch (NetConnectErrorException e) {
								e.showErrorToast();
							}
							return 0;
						}

					}.execute();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		AppContext app = (AppContext) AppContext.getInstance();
		// When no user is logged in, the login dialog is shown, and its result arrives through
		// loginHandler.
		if (app.user != null) {
			if (!userInfoIsFull()) {
				dialog();
			} else {
				// getIntExtra falls back to the current value, so without a "remind" extra the -1
				// marker or a count already fetched from the server stays.
				remind = getIntent().getIntExtra("remind", remind);
				setText();
				if (firstLoad) {
					getData();
					firstLoad = false;
				}
			}
		} else {
			// Nothing loads here; the login result is handled in loginHandler.
			CreateDialogUtil util = new CreateDialogUtil(this, loginHandler);
			util.userLoginDialog();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
