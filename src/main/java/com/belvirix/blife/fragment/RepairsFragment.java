/*
 * Builds and submits a repair report for the logged-in resident. initData takes one of three
 * paths. With no user it opens the login dialog, whose LOGINED message runs initData again.
 * Without a building or house number it asks the user to complete the profile. Otherwise it fills
 * in the name, address and today's date and loads the categories, which fill the spinner and are
 * kept in cates in spinner order; a camera result sets photo. commit checks the form, then sends
 * the user's ids, the chosen category, the description and the optional photo on a background
 * task, and clears the form on success.
 */
package com.belvirix.blife.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.MyInfoActivity;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLBaoXiuCate;
import com.belvirix.blife.net.service.BLPropertyService;
import com.belvirix.blife.util.CreateDialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 公共报修: submit a repair with a category, a description and an optional photo.
 */
public class RepairsFragment extends ZDevFragment {
	@BindID(id = R.id.wuye_username_tv) private TextView wuye_username_tv;	//报修人
	@BindID(id = R.id.wuye_address_tv) private TextView wuye_address_tv;		//地址
	@BindID(id = R.id.wuye_date_tv) private TextView wuye_date_tv;			//日期
	@BindID(id = R.id.wuye_cate_spinner) private Spinner wuye_cate_spinner;	//报修类型
	@BindID(id = R.id.wuye_summary_edit) private EditText wuye_summary_edit;	//描述
	@BindID(id = R.id.wuye_capture_iv) private ImageView wuye_capture_iv;		//拍照
	@BindID(id = R.id.wuye_online_pre_iv) private ImageView wuye_online_pre_iv;	//照片预览
	@BindID(id = R.id.submit) private Button submit;							//提交

	/**
	 * Request code of the camera intent, matched in onActivityResult; it differs from the 1 used
	 * for the profile screen.
	 */
	private static final int CAPTURE = 2;
	/**
	 * Null until the categories load. commit uses it both to block a submit before loading and to
	 * map a spinner position to a category id.
	 */
	private List<BLBaoXiuCate> cates;
	/**
	 * Latest camera thumbnail; null when none has been taken, and cleared again after a successful
	 * submit.
	 */
	private Bitmap photo;
	private Dialog progressDialog;

	/** LOGINED (2000) from the login dialog loads the form. */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CreateDialogUtil.LOGINED) {
				initData();
			}
		};
	};

	@Override
	public int initLayoutView() {
		return R.layout.fragment_wuye_repairs;
	}

	@Override
	public void initData() {
		AppContext app = (AppContext) AppContext.getInstance();
		// A null user means nobody is logged in, so the form cannot be filled yet.
		if (app.user == null) {
			new CreateDialogUtil(getActivity(), loginHandler).userLoginDialog();
		} else if (app.user.build_id == 0 || ZDevStringUtils.isEmpty(app.user.house_number)) {
			// A repair needs a building and a house number.
			new AlertDialog.Builder(getActivity())
					.setTitle("提示:")
					.setMessage("你还没有入住信息，无法报修,请先完善个人资料")
					.setPositiveButton("去完善", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The host rebuilds this fragment when the profile returns 1000.
							startActivityForResult(new Intent(getActivity(), MyInfoActivity.class), 1);
						}
					})
					.setNegativeButton("取消报修", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					}).create().show();
		} else {
			wuye_username_tv.setText(app.user.name);
			wuye_address_tv.setText(app.user.address);
			// The date is shown in yyyy-MM-dd form for display only; it is not part of the
			// submitted request.
			wuye_date_tv.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			getCates();
		}
	}

	/** Fills the category spinner from the server. */
	private void getCates() {
		new ZDevAsyncExecutor() {
			private List<BLBaoXiuCate> list;

			@Override
			public void doForegroundTask(int result) {
				// The fragment may have been detached when the request ends; getActivity() is then
				// null, so the result is dropped instead of touching views or showing a toast.
				if (getActivity() == null)
					return;
				if (result == OK) {
					// cates is set only on success, and names is built in the same order, so
					// spinner position i maps to cates.get(i).
					cates = list;
					List<String> names = new ArrayList<String>();
					for (BLBaoXiuCate cate : cates) {
						names.add(cate.name);
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_spinner_item, names);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					wuye_cate_spinner.setAdapter(adapter);
				} else {
					NewDataToast.makeText(getActivity(), "读取报修类型失败,请重试...").show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					list = new BLPropertyService().doGetBaoxiuCate();
					// An empty list counts as a failure, so whenever cates is set it holds at
					// least one category and the spinner has an item to select.
					if (list != null && list.size() > 0) {
						return OK;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return FAIL;
			}
		}.execute();
	}

	@Override
	public void initViewListener() {
		wuye_capture_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer comes back to onActivityResult with request code CAPTURE.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	/** The camera answers with a small bitmap in the extra "data". */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAPTURE && resultCode == Activity.RESULT_OK && data != null
				&& data.getExtras() != null) {
			// A new shot replaces any earlier photo. Other results, such as the profile request
			// code 1 or a cancelled capture, go to the superclass.
			photo = (Bitmap) data.getExtras().get("data");
			wuye_online_pre_iv.setImageBitmap(photo);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void commit() {
		final String summary = wuye_summary_edit.getText().toString();
		// cates is null until the categories have loaded, so a submit before then is refused with
		// a toast instead of reading a list that is not there.
		if (cates == null) {
			NewDataToast.makeText(getActivity(), "请选择报修类型...").show();
			return;
		}
		if (ZDevStringUtils.isEmpty(summary)) {
			NewDataToast.makeText(getActivity(), "请填写报修描述...").show();
			return;
		}
		// The category and the photo are captured into finals now, so later changes to the form or
		// a new photo do not alter what this request sends.
		final BLBaoXiuCate cate = cates.get(wuye_cate_spinner.getSelectedItemPosition());
		final Bitmap image = photo;
		progressDialog = new DialogBuildUtils(getActivity(), DialogBuildUtils.DialogStyle.ProgressDialog)
				.setMessage("正在提交...").create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new ZDevAsyncExecutor() {
			@Override
			public void doForegroundTask(int result) {
				progressDialog.dismiss();
				if (result == OK) {
					NewDataToast.makeText(getActivity(), "提交成功").show();
					wuye_summary_edit.setText("");
					// After success the spinner returns to the first category and both the preview
					// and photo are cleared, so the next report starts empty.
					wuye_cate_spinner.setSelection(0);
					wuye_online_pre_iv.setImageDrawable(null);
					photo = null;
				} else {
					NewDataToast.makeText(getActivity(), "提交失败,请重试..").show();
				}
			}

			@Override
			public int doBackgroundTask() {
				try {
					AppContext app = (AppContext) AppContext.getInstance();
					// The photo goes as base64 JPEG; null (none taken) is left out.
					String pic = null;
					if (image != null) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// The photo is compressed as JPEG at quality 80, and NO_WRAP keeps the
						// base64 text free of line breaks inside the form field.
						image.compress(Bitmap.CompressFormat.JPEG, 80, out);
						pic = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
					}
					if (new BLPropertyService().doAddBaoxiu(app.user.id, app.user.cid,
							app.user.build_id, app.user.house_number, cate.id + "", summary, pic)) {
						return OK;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return FAIL;
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent pairs onPageStart with onPageEnd by this page name, so onPause must use
		// the same name.
		MobclickAgent.onPageStart("公共报修");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公共报修");
	}
}
