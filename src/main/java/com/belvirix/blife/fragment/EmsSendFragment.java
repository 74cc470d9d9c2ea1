/*
 * Lets the user book a parcel pickup. initData checks that a user with a house number exists; if
 * not, it disables submit and offers to open MyInfoActivity or to close the host activity,
 * otherwise it fills the parcel-type spinner and shows the user's name, community, building, room
 * and avatar. commit checks the description, then sends the user's ids, the chosen type text and
 * the description in the background, with a progress dialog until the result arrives. The list
 * button hands over to the host ExpressSendActivity, and the phone button confirms before calling
 * customer service.
 */
package com.belvirix.blife.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.ExpressSendActivity;
import com.belvirix.blife.activity.MyInfoActivity;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.net.service.BLKuaidiService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

/**
 * EMS发送快递
 * 
 */
public class EmsSendFragment extends ZDevFragment {
	@BindID(id=R.id.cell_phone) private ImageButton cell_phone; 	//客服电话
	@BindID(id=R.id.pro_user_img) private ImageView pro_user_img;   //用户头像
	@BindID(id=R.id.user_address) private TextView user_address;	//用户小区
	@BindID(id=R.id.ems_list) private ImageButton ems_list;			//寄件列表
	@BindID(id = R.id.user_name) private TextView user_name;       //用户姓名
	@BindID(id = R.id.user_area) private TextView user_area;       //楼栋及房号
	@BindID(id = R.id.submit) private ImageButton submit;          //提交
	@BindID(id = R.id.ems_spinner) private Spinner ems_spinner;
	@BindID(id = R.id.miaos) private EditText miaos;               //描述
	/**
	 * Spinner positions map one to one onto this array; commit sends types[position], so position
	 * 1 sends "包裹".
	 */
	private String[] types = new String[] { "文件", "包裹", "大件" };
	private ArrayAdapter<String> adapter;
	/**
	 * Created anew on each commit and dismissed in the foreground callback whatever the result.
	 */
	private Dialog progressDialog;


	@Override
	public int initLayoutView() {
		return R.layout.fragment_express_send;
	}

	@Override
	public void initData() {
		// Keeps the soft keyboard hidden when the form opens, rather than showing it for the
		// description field.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		AppContext app = (AppContext) AppContext.getInstance();
		// No user, or a user with an empty house number, is blocked.
		if (app.user == null || ZDevStringUtils.isEmpty(app.user.house_number)) {
				// 说明没有填写个人信息.房间号为空.
				submit.setEnabled(false); // 按钮不能点击.
				// The user must either complete their profile or leave, since submit stays
				// disabled in this branch.
				new AlertDialog.Builder(getActivity())
						.setTitle("提示:")
						.setMessage("你还没有入住信息，无法发送快递,请先完善个人资料")
						.setPositiveButton("去完善",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// 完善资料
										startActivityForResult(new Intent(getActivity(),
												MyInfoActivity.class),1);
									}
								})
						.setNegativeButton("取消发送",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancelling finishes the whole host activity, not only
										// this fragment.
										getActivity().finish();
									}
								}).create().show();
		} else {
				//显示EMS信息
				initSpinner();
				// Only reached when app.user and its house number are present, so initInfor can
				// read app.user fields directly.
				initInfor();
		}
	}
	@SuppressWarnings("deprecation")
	public void initInfor(){
		AppContext app = (AppContext) AppContext.getInstance();
	 user_name.setText(app.user.name);
	 user_address.setText(app.user.comm_name);
	 // Building name and house number are joined with no separator, e.g. "3栋" and "502" give
	 // "3栋502".
	 user_area.setText(new StringBuilder(String.valueOf(app.user.build_name)).append(app.user.house_number).toString());
     // The avatar is loaded only when a URL is set; on a failed load the placeholder drawable is
     // shown.
     if(!ZDevStringUtils.isEmpty(app.user.avatar)){
	 ZImgLoaders.with(getActivity()).prepare()
	.errorLoadImg(R.drawable.loadingpicz)
	.load(app.user.avatar)
	.into(pro_user_img)
	.start();
     }
	}
	
	private void initSpinner() {
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, types);
		// Uses the platform's standard item and drop-down layouts for the three type strings.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ems_spinner.setAdapter(adapter);
	}

	@Override
	public void initViewListener() {
		cell_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPhoneDialog("400-0000-000");
			}
		});
		ems_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myEms();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	public void myEms(){
		// The host must be an ExpressSendActivity, or this cast throws ClassCastException; the
		// host decides how the list is shown.
		ExpressSendActivity expressSendActivity=(ExpressSendActivity) getActivity();
		expressSendActivity.showList();
	}

	private void commit() {
		String miaosuStr = miaos.getText().toString();
		// An empty description only shows a toast; no dialog is opened and nothing is sent.
		if (ZDevStringUtils.isEmpty(miaosuStr)) {
			NewDataToast.makeText(getActivity(), "请填写寄件描述...").show();
		} else {
			// 提交我的寄件信息.
			progressDialog = new DialogBuildUtils(getActivity(),DialogBuildUtils.DialogStyle.ProgressDialog)
					.create();
			progressDialog.show();
			new ZDevAsyncExecutor() {
				@Override
				public void doForegroundTask(int result) {
					progressDialog.dismiss();
					// Only success shows a toast; a false result ends silently, and a network
					// error relies on the exception's own toast.
					if (result == 1) {
						NewDataToast.makeText(getActivity(), "预约成功！").show();
					}
				}

				@Override
				public int doBackgroundTask() {
					try {
						AppContext app = (AppContext) AppContext.getInstance();
						BLKuaidiService service = new BLKuaidiService();
						// The type text and description are read from the widgets when the
						// background task runs, not when the button was pressed.
						boolean isok = service.doAddMyOutbox(app.user.cid,
								app.user.build_id, app.user.house_number,
								types[ems_spinner
										.getSelectedItemPosition()], miaos
										.getText().toString());
						if (isok) {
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
	/**
	 * 
	 * 点击电话号码的时候,弹出对话框,确定是否拨打
	 * 
	 */
	private void showPhoneDialog(final String phoneNumber) {
		new AlertDialog.Builder(getActivity()).setTitle("提示:")
				.setMessage("是否拨打:  " + phoneNumber)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).create().show();

	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name matches the one in onPause so analytics can pair start and end.
		MobclickAgent.onPageStart("发送快递");
	}
	
	@Override
	public void onPause() {
		super.onPause();
	   MobclickAgent.onPageEnd("发送快递");
	}
}
