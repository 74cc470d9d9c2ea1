/*
 * Binds a list of orders into rows, each showing the order's fields, a nested list of goods rows
 * and a status-dependent action button. getView reuses a recycled row's holder, rebuilds the goods
 * container and then picks confirm-receipt or cancel-order from two exact status strings. A click
 * shows a blocking progress dialog and runs the matching BLMyIndentService call on a background
 * task, passing the logged-in user's id and the order number. In the foreground step it dismisses
 * the dialog and toasts the outcome. Each bind that shows the button overwrites the public
 * isConfirmReceipt field, so each click listener captures its own copy.
 */
package com.belvirix.blife.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLIndent;
import com.belvirix.blife.bean.BLIndentList;
import com.belvirix.blife.net.service.BLMyIndentService;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.util.ZDevInjectUtils;
import com.lanrilor.util.ZDevStringUtils;

import java.util.List;

/**
 * 我的订单 数据 适配器
 */
public class MyIndentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
	private List<BLIndent> contentlist;
	/**
	 * Set by getView when a row's button is shown: true for a paid order and false for an unpaid
	 * one. Other statuses leave it unchanged.
	 */
	public boolean isConfirmReceipt=false;
	public boolean isInfo=false;
	
	/**
	 * The list is kept by reference, so edits to it appear after notifyDataSetChanged.
	 */
	public MyIndentAdapter(Context context,List<BLIndent> li){
        this.context = context;
        this.contentlist = li;
        inflater = LayoutInflater.from(context);
	}


	public boolean hasStableIds() {
		return true;
	}
	@Override
	public int getCount() {
		return contentlist.size();
	}
	@Override
	public Object getItem(int position) {
		return contentlist.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
      final ViewHold viewHold;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myindent_item, null);
			viewHold = new ViewHold();
			// Fills the holder's fields from the row using each field's BindID id. This happens
			// once per inflated row; recycled rows reuse the holder stored as the tag.
			ZDevInjectUtils.injectView(viewHold, convertView);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		
		final BLIndent indent=(BLIndent) getItem(position);
		viewHold.order_sn.setText("订单号："+indent.order_sn);
		viewHold.express_company.setText("快递公司："+indent.express_company);
		viewHold.address.setText("下单时间："+ZDevStringUtils.getStrTime(indent.addtime));
		viewHold.status.setText("订单状态："+indent.status);
		viewHold.express_number.setText("快递单号："+indent.express_number);
		
		// The goods container is cleared on every bind, so a recycled row shows only this order's
		// goods.
		viewHold.child_linear.removeAllViews();
		if(indent.goodlist!=null && indent.goodlist.size()>0){
			for (int i = 0; i < indent.goodlist.size(); i++) {
			     // Each good gets a freshly inflated child row, and nothing is recycled inside the
			     // container.
			     View child_lin= inflater.inflate(R.layout.myindent_item_child, null);
			     ImageView img=(ImageView) child_lin.findViewById(R.id.img);
			     TextView name=(TextView) child_lin.findViewById(R.id.name);
			     TextView money=(TextView) child_lin.findViewById(R.id.money);
			     TextView count=(TextView) child_lin.findViewById(R.id.count);
			     
			     final BLIndentList goods=indent.goodlist.get(i);
			     
			     // With an empty thumb no load starts. The child row is new, so it shows no
			     // earlier image.
			     if(!ZDevStringUtils.isEmpty(goods.thumb)){
						ZImgLoaders.with(context).prepare().errorLoadImg(R.drawable.loadingpicz).load(goods.thumb).into(img).start();
			     }
			     name.setText("商品名称："+goods.goods_name);
			     money.setText("商品价格："+goods.price);
			     count.setText("数量："+goods.quantity);
			     
			     viewHold.child_linear.addView(child_lin);
			}
		}
		
		Log.i("TAG", indent.status);
		// The button text and action follow two exact status strings; any other status hides the
		// button.
		if(indent.status.equals("买家已付款")){
			viewHold.indent_zt.setText("确认收货");
			viewHold.indent_zt.setVisibility(View.VISIBLE);
			isConfirmReceipt=true;
		}else if(indent.status.equals("未付款")){
			viewHold.indent_zt.setText("取消订单");
			viewHold.indent_zt.setVisibility(View.VISIBLE);
			isConfirmReceipt=false;
		}else{
			viewHold.indent_zt.setVisibility(View.GONE);
		}
		// the action belongs to this row, not to the last row bound
		final boolean confirmReceipt=isConfirmReceipt;
		viewHold.indent_zt.setOnClickListener(new View.OnClickListener() {
			// Kept on the listener so the background task's foreground step can dismiss it. Each
			// click creates a new dialog.
			private ProgressDialog progressDialog;

			@Override
			public void onClick(View v) {
				progressDialog=new ProgressDialog(context);
				progressDialog.setTitle("提示");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("正在处理 请稍等...");
				progressDialog.show();
				if(confirmReceipt){
						new ZDevAsyncExecutor() {
							// Written in doBackgroundTask and read in doForegroundTask. It stays
							// false if the call throws.
							private boolean isOk;
							@Override
							public void doForegroundTask(int flag) {
								// The dialog closes for every flag. isOk true gives the success
								// toast. OK with isOk false means the server refused, shown as
								// already cancelled or received. On FAIL the exception has already
								// shown its own toast, so nothing more is shown.
								progressDialog.dismiss();
								if(isOk){
									NewDataToast.makeText(context, "收货成功").show();
								}else if(flag==OK){
									NewDataToast.makeText(context, "该订单已经取消，或您已收货").show();
								}
							}
							
							@Override
							public int doBackgroundTask() {
								try {
									AppContext app = (AppContext) AppContext.getInstance();
									BLMyIndentService indentService=new BLMyIndentService();
									// The user id is sent as a string, together with this row's
									// order number.
									isOk=indentService.takeMyOrder(app.user.id+"", indent.order_sn);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									return FAIL;
								}
								return OK;
							}
						}.execute();
				}else{
						// Same flow as the confirm branch, but it calls cancelMyOrder and toasts a
						// cancellation message.
						new ZDevAsyncExecutor() {
							private boolean isOk;
							@Override
							public void doForegroundTask(int flag) {
								progressDialog.dismiss();
								if(isOk){
									NewDataToast.makeText(context, "订单取消成功！").show();
								}else if(flag==OK){
									NewDataToast.makeText(context, "该订单已经取消，或您已收货").show();
								}
							}
							@Override
							public int doBackgroundTask() {
								try {
									AppContext app = (AppContext) AppContext.getInstance();
									BLMyIndentService indentService=new BLMyIndentService();
									isOk=indentService.cancelMyOrder(app.user.id+"",indent.order_sn);
								} catch (NetConnectErrorException e) {
									e.showErrorToast();
									return FAIL;
								}
								return OK;
							}
						}.execute();
				}
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * Each field is filled by ZDevInjectUtils.injectView from the view id in its BindID.
	 */
	private final class ViewHold {
		@BindID(id=R.id.indent_zt)
		TextView indent_zt;
		@BindID(id=R.id.address)
		TextView address;
		@BindID(id=R.id.status)
		TextView status;
		@BindID(id=R.id.express_company)
		TextView express_company;
		@BindID(id=R.id.express_number)
		TextView express_number;
		@BindID(id=R.id.order_sn)
		TextView order_sn;
		@BindID(id=R.id.child_linear)
		LinearLayout child_linear;
	}
}
