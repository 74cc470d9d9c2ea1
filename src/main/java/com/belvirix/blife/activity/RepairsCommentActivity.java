/*
 * Lets the user rate and comment on a finished repair order. initData takes the BLBaoXiuDan passed
 * as the "BLBaoXiuDan" serializable extra and fills the header fields, loading the thumbnail only
 * when its URL is non-empty. The submit button rejects an empty comment, shows a progress dialog
 * and sends the rating, text, order number and user id to the community service in the background.
 * The service's boolean becomes OK or FAIL. OK shows a success toast and closes the screen, while
 * FAIL shows a retry toast and keeps it open.
 */
package com.belvirix.blife.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLBaoXiuDan;
import com.belvirix.blife.net.service.BLCommunityService;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.activity.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.DialogBuildUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 报修评论界面
 */
public class RepairsCommentActivity extends ZDevActivity {

	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private ImageButton head_return;

	@BindID(id = R.id.com_baoxiu_no)
	private TextView com_baoxiu_no;
	@BindID(id = R.id.com_baoxiu_type)
	private TextView com_baoxiu_type;
	@BindID(id = R.id.com_weixiu_iv)
	private ImageView com_weixiu_iv;
	@BindID(id = R.id.com_weixiu_summary)
	private TextView com_weixiu_summary;
	@BindID(id = R.id.com_accep_time)
	private TextView com_accep_time;
	@BindID(id = R.id.com_weixiu_oktime)
	private TextView com_weixiu_oktime;
	@BindID(id = R.id.com_weixiu_name)
	private TextView com_weixiu_name;

	@BindID(id = R.id.com_comment_rating)
	private RatingBar com_comment_rating;
	@BindID(id = R.id.com_comment_edit)
	private EditText com_comment_edit;
	@BindID(id = R.id.com_commit)
	private Button com_commit;

	/**
	 * Set once in initData; both the header text and the submitted order_no come from it.
	 */
	private BLBaoXiuDan baoxiudan;

	public int initLayoutView() {
		return R.layout.activity_repairscomment;
	}

	public void initData() {
		head_title.setText("报修评论");
		baoxiudan = (BLBaoXiuDan) getIntent().getExtras().getSerializable(
				"BLBaoXiuDan");
		com_baoxiu_no.setText(baoxiudan.order_no);
		com_baoxiu_type.setText("报修类型:" + baoxiudan.type_text);
		com_weixiu_summary.setText(baoxiudan.summary);
		// Each time field is formatted through getStrTime and prefixed with its label.
		com_accep_time.setText("受理时间:"
				+ ZDevStringUtils.getStrTime(baoxiudan.accept_time));
		com_weixiu_oktime.setText("维修完毕时间:"
				+ ZDevStringUtils.getStrTime(baoxiudan.weixiu_time));
		com_weixiu_name.setText("   维修人:" + baoxiudan.weixiu_name);

		// With an empty thumb the image view keeps what the layout gives it; a failed load shows
		// the loadingpicz drawable.
		if (!ZDevStringUtils.isEmpty(baoxiudan.thumb)) {
			ZImgLoaders.with(this).prepare().errorLoadImg(R.drawable.loadingpicz)
					.load(baoxiudan.thumb).into(com_weixiu_iv).start();
		}
	}

	public void initViewListener() {
		this.head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RepairsCommentActivity.this.finish();
			}
		});

		this.com_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both checks must hold to block submission. An untouched field has length 0 and
				// empty text, so the toast shows, while any typed character makes length()
				// non-zero and lets the comment through.
				if ((com_comment_edit.length() == 0)
						&& ZDevStringUtils.isEmpty(com_comment_edit.getText()
								.toString())) {
					NewDataToast.makeText(RepairsCommentActivity.this, "评价内容不能为空!")
							.show();
				} else {
					final Dialog progressDialog = new DialogBuildUtils(
							RepairsCommentActivity.this,
							DialogBuildUtils.DialogStyle.ProgressDialog).setMessage("正在提交评价")
							.create();
					progressDialog.show();

					new ZDevAsyncExecutor() {

						@Override
						public void doForegroundTask(int result) {
							progressDialog.dismiss();
							if (result == ZDevAsyncExecutor.OK) {
								NewDataToast
										.makeText(RepairsCommentActivity.this,
												"评价成功!").show();
								RepairsCommentActivity.this.finish();
							} else {
								NewDataToast.makeText(
										RepairsCommentActivity.this, "评价失败,请重试..")
										.show();
							}
						}

						@Override
						public int doBackgroundTask() {
							AppContext app = (AppContext) AppContext
									.getInstance();
							BLCommunityService service = new BLCommunityService();
							Map<String, String> parameter = new HashMap<String, String>();
							parameter.put("APPKey",
									"YOUR_APP_KEY");
							// getRating returns a float, so a three-star rating is sent as "3.0".
							parameter.put("rate",String.valueOf(com_comment_rating.getRating()));
							// The rating and text are read inside the background step, after the
							// dialog is already showing.
							parameter.put("comment", com_comment_edit.getText().toString());
							parameter.put("order_no", baoxiudan.order_no);
							parameter.put("userid", String.valueOf(app.user.id));

							boolean isOK = service.comment_baoxiu(parameter);
							// true maps to OK and false to FAIL, the two outcomes doForegroundTask
							// tells apart.
							return isOK ? ZDevAsyncExecutor.OK
									: ZDevAsyncExecutor.FAIL;
						}
					}.execute();

				}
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
