/*
 * Shows the progress of one public repair order as up to four stages. initData reads the order
 * number from the intent extras and calls getData. getData shows a progress dialog, fetches the
 * stage list in the background through the property service for the current user, then fills the
 * stage rows on the UI side. The details list is the state shared between the two halves: the
 * background step fills it and returns 1 only when it is non-null, and the foreground step reads
 * it only on that result. Any other result shows a toast and closes the screen.
 */
package com.belvirix.blife.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLProgress;
import com.belvirix.blife.net.service.BLPropertyService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

/**
 * 公共报修受理情况
 */
public class RepairsAcceptanceActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private ImageButton head_return;

	@BindID(id = R.id.ap_time_one)
	private TextView ap_time_one;
	@BindID(id = R.id.ap_content_one)
	private TextView ap_content_one;
	@BindID(id = R.id.ap_time_two)
	private TextView ap_time_two;
	@BindID(id = R.id.ap_content_two)
	private TextView ap_content_two;
	@BindID(id = R.id.ap_time_three)
	private TextView ap_time_three;
	@BindID(id = R.id.ap_content_three)
	private TextView ap_content_three;
	@BindID(id = R.id.ap_time_four)
	private TextView ap_time_four;
	@BindID(id = R.id.ap_content_four)
	private TextView ap_content_four;

	@BindID(id = R.id.one_hint_line)
	private TextView one_hint_line;
	@BindID(id = R.id.two_hint_line)
	private TextView two_hint_line;
	@BindID(id = R.id.three_hint_line)
	private TextView three_hint_line;

	@BindID(id = R.id.two_progress_tvs)
	private LinearLayout two_progress_tvs;
	@BindID(id = R.id.three_progress_tvs)
	private LinearLayout three_progress_tvs;
	@BindID(id = R.id.four_progress_tvs)
	private LinearLayout four_progress_tvs;

	@BindID(id = R.id.two_hint_iv)
	private TextView two_hint_iv;
	@BindID(id = R.id.three_hint_iv)
	private TextView three_hint_iv;
	@BindID(id = R.id.four_hint_iv)
	private TextView four_hint_iv;

	/**
	 * Taken from the "order_no" intent extra in initData and sent with the current user's id to
	 * the property service.
	 */
	private String order_no;
	/**
	 * Stays null until a fetch returns a list, and is read on the UI side only after the
	 * background step returned 1.
	 */
	private List<BLProgress> details = null;

	public int initLayoutView() {
		return R.layout.fragment_wuye_repairs_acceptance;
	}

	public void initData() {
		head_title.setText("公共报修");
		order_no = getIntent().getExtras().getString("order_no");
		getData();
	}

	public void initViewListener() {
		this.head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RepairsAcceptanceActivity.this.finish();
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		final Dialog progressDialog = new DialogBuildUtils(this,
				DialogBuildUtils.DialogStyle.ProgressDialog).create();
		// Touching outside cannot dismiss it, so it stays up until the foreground step dismisses
		// it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		final AppContext app = (AppContext) AppContext.getInstance();

		new ZDevAsyncExecutor() {

			@Override
			public void doForegroundTask(int result) {
				progressDialog.dismiss();
				if (result == 1) {
					int size = details.size();
					// Each entry is matched to a row by its status code, 1 to 4. Codes outside
					// that range are skipped, and a later entry with the same status overwrites
					// the earlier one's text.
					for (int i = 0; i < size; i++) {
						BLProgress pro = details.get(i);
						// Stage 1 is filled whatever its time, and its row has no visibility
						// change here.
						if (pro.status == 1) {
							ap_time_one.setText(ZDevStringUtils
									.getStrTime(pro.time));
							ap_content_one.setText(pro.text);
						} else if (pro.status == 2) {
							// A time of "0" marks a stage not reached, so its row keeps its layout
							// state. Otherwise the row is shown, its marker gets the round
							// drawable and the line from the previous stage is recoloured. E.g.
							// statuses 1, 2, 3 with times t1, t2, "0" light rows one and two and
							// only line one.
							if (!pro.time.equals("0")) {
								two_progress_tvs.setVisibility(View.VISIBLE);
								two_hint_iv.setBackgroundResource(R.drawable.round);
								one_hint_line
										.setBackgroundColor(Color
												.parseColor("#F58221"));
								ap_time_two.setText(ZDevStringUtils
										.getStrTime(pro.time));
								ap_content_two.setText(pro.text);
							}
						} else if (pro.status == 3) {
							if (!pro.time.equals("0")) {
								three_progress_tvs.setVisibility(View.VISIBLE);
								three_hint_iv.setBackgroundResource(R.drawable.round);
								two_hint_line
										.setBackgroundColor(Color
												.parseColor("#F58221"));
								ap_time_three.setText(ZDevStringUtils
										.getStrTime(pro.time));
								ap_content_three.setText(pro.text);
							}
						} else if (pro.status == 4) {
							if (!pro.time.equals("0")) {
								four_progress_tvs.setVisibility(View.VISIBLE);
								four_hint_iv.setBackgroundResource(R.drawable.round);
								three_hint_line.setBackgroundColor(Color
										.parseColor("#F58221"));
								ap_time_four.setText(ZDevStringUtils
										.getStrTime(pro.time));
								ap_content_four.setText(pro.text);
							}
						}
					}
				} else {
					NewDataToast.makeText(RepairsAcceptanceActivity.this,
							"没有找到该报修单..").show();
					RepairsAcceptanceActivity.this.finish();
				}

			}

			@Override
			public int doBackgroundTask() {
				try {
					BLPropertyService service = new BLPropertyService();
					// Reads app.user.id, so a user must be set. A network failure shows its toast
					// and falls through to return 0.
					details = service.doGetBaoxiuInfo(app.user.id, order_no);
					// An empty list still counts as found: the loop runs zero times and every row
					// keeps its layout state.
					if (details != null) {
						return 1;
					}
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				return 0;
			}
		}.execute();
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
