/*
 * Builds a service screen with an advertisement carousel, buttons that open payment, repairs,
 * property-information and express-send screens, and a row that places a phone call. initData
 * first shows any list stored under the "Steward" key of the "slideCache" cache. It then calls
 * loadFlowImg, which fetches a fresh list, stores it back in that cache and redraws the carousel
 * through doSlide. The advertisementList field is shared by these steps, so doSlide renders
 * whichever list was assigned last. Three of the buttons require a logged-in user and otherwise
 * show a login dialog, and page start and end are reported to MobclickAgent on resume and pause.
 */
package com.belvirix.blife.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.blife.R;
import com.belvirix.blife.activity.ComplaintRepairsActivity;
import com.belvirix.blife.activity.ExpressSendActivity;
import com.belvirix.blife.activity.MainActivity;
import com.belvirix.blife.activity.PropertyCommunityActivity;
import com.belvirix.blife.activity.WuyePaymentActivity;
import com.belvirix.blife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.blife.app.AppContext;
import com.belvirix.blife.bean.BLAdvertisement;
import com.belvirix.blife.net.service.BLAdvertisementService;
import com.belvirix.blife.util.CreateDialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.lanrilor.annotation.BindID;
import com.lanrilor.app.ZDevAsyncExecutor;
import com.lanrilor.app.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.fragment.ZDevFragment;

import java.util.ArrayList;

/**
 * @ClassName: StewardFragment
 * @Description: 管家页面
 */
public class StewardFragment extends ZDevFragment
{
    //轮播图片
    @BindID(id = R.id.main_viewflow)
    private ViewFlow            main_viewflow;
    @BindID(id = R.id.main_viewflowindic)
    private CircleFlowIndicator main_viewflowindic;
    /**
     * Written by initData from the cache and by the background fetch, and read by doSlide. It
     * stays null until one of them yields a list, and doSlide must not run while it is null
     * because it calls size().
     */
    private ArrayList<BLAdvertisement> advertisementList = null;

    @BindID(id = R.id.steward_wuye_btn)
    private Button steward_wuye_btn;
    @BindID(id = R.id.serward_repairs_btn)
    private Button serward_repairs_btn;
    @BindID(id = R.id.cell_phone)
    private LinearLayout cell_phone;
    //小区物业信息
    @BindID(id = R.id.wuye_infor)
    private Button wuye_infor;
    @BindID(id = R.id.kuaidi_send)
    private Button kuaidi_send;

    @BindID(id = R.id.phone_textView)
    private TextView phone_textView;

    @Override
    public int initLayoutView()
    {
        return R.layout.fragment_steward;
    }

    @Override
    public void initData()
    {
        // The cast is unchecked: the object stored under "Steward" is treated as an ArrayList of
        // BLAdvertisement, which matches what loadFlowImg puts under that key.
        advertisementList = (ArrayList<BLAdvertisement>) ZDevCaches.get(getActivity(), "slideCache").getObject(
                "Steward");
        // Showing the cached list before the network call lets the carousel appear at once on a
        // later visit. On a first run the cache holds nothing, so the carousel stays blank until
        // the fetch succeeds.
        if (advertisementList != null)
        {
            doSlide();
        }
        loadFlowImg();
    }

    private void loadFlowImg()
    {
        new ZDevAsyncExecutor()
        {

            @Override
            public void doForegroundTask(int taskResult)
            {
                // Only a result of 1 means a non-null list was fetched and cached; any other value,
                // or a fragment that has left its activity, leaves the carousel as it is.
                if (taskResult == 1 && isAdded())
                {
                    doSlide();
                }
            }

            @Override
            public int doBackgroundTask()
            {
                try
                {
                    BLAdvertisementService api = new BLAdvertisementService();
                    // The arguments 3 and 2000 are passed unchanged to the service. A null return
                    // counts as no data and leaves the cache untouched.
                    advertisementList = (ArrayList<BLAdvertisement>) api.doAdvertisement(3, 2000);
                    if (advertisementList != null)
                    {
                        ZDevCaches cache = ZDevCaches.get(getActivity(), "slideCache");
                        // The old entry is removed before the new list is put, and the cache is
                        // closed after writing. Both steps happen only when a list came back.
                        cache.remove("Steward");
                        cache.put("Steward", advertisementList);
                        cache.close();
                        return 1;
                    }

                }
                catch (NetConnectErrorException e)
                {
                    // A connection failure shows a toast and falls through to return 0, so the
                    // foreground step does not redraw.
                    e.showErrorToast();
                }
                return 0;
            }

        }.execute();
    }

    @Override
    public void initViewListener()
    {
        steward_wuye_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppContext app = (AppContext) AppContext.getInstance();
                // Payment needs a logged-in user. With no user, the login dialog is shown instead
                // and no screen is started.
                if (app.user == null)
                {
                    CreateDialogUtil cdu = new CreateDialogUtil(getActivity(), null);
                    cdu.userLoginDialog();
                }
                else
                {
                    startActivity(new Intent(getActivity(), WuyePaymentActivity.class));
                }
            }

        });
        serward_repairs_btn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                AppContext app = (AppContext) AppContext.getInstance();
                if (app.user == null)
                {
                    CreateDialogUtil cdu = new CreateDialogUtil(getActivity(), null);
                    cdu.userLoginDialog();
                }
                else
                {
                    startActivity(new Intent(getActivity(), ComplaintRepairsActivity.class));
                }
            }
        });
        cell_phone.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The number dialed is whatever text the view holds at click time, so an empty
                // view gives a dialog and a call intent with just "tel:".
                showPhoneDialog(phone_textView.getText().toString());

            }
        });
        //小区物业信息
        wuye_infor.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Property information opens without a login check, unlike the other three service
                // buttons.
                startActivity(new Intent(getActivity(), PropertyCommunityActivity.class));
            }
        });
        kuaidi_send.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AppContext app = (AppContext) AppContext.getInstance();
                if (app.user == null)
                {
                    CreateDialogUtil cdu = new CreateDialogUtil(getActivity(), null);
                    cdu.userLoginDialog();
                }
                else
                {
                    // The cast requires the fragment to be hosted by MainActivity. Its remind
                    // value is put into the "remind" extra for the express-send screen.
                    MainActivity main = (MainActivity) getActivity();
                    Intent i = new Intent();
                    i.putExtra("remind", main.remind);
                    i.setClass(getActivity(), ExpressSendActivity.class);
                    startActivity(i);
                }

            }
        });

    }

    /**
     * 绑定轮播图片并启动自动播放
     */
    private void doSlide()
    {
        main_viewflow.setAdapter(new ActivitiesImgFlowAdapter(getActivity(), advertisementList));
        // The side buffer and the indicator's circle count are both set to the list size, so each
        // advertisement gets one dot. The screen width in pixels is passed along with that count;
        // for example, five ads on a 1080-pixel-wide screen give setCircleCount(1080, 5).
        main_viewflow.setmSideBuffer(advertisementList.size());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        main_viewflowindic.setCircleCount(dm.widthPixels, advertisementList.size());
        main_viewflow.setFlowIndicator(main_viewflowindic);// 设置指示器
        main_viewflow.setTimeSpan(5000);
        // Selection is reset to the first item before the auto-flow timer starts. A redraw after
        // the fetch therefore restarts the carousel from the beginning, with a span of 5000
        // between moves.
        main_viewflow.setSelection(0);
        main_viewflow.startAutoFlowTimer(); // 启动自动播放
    }

    public void showPhoneDialog(final String phoneNumber)
    {
        new AlertDialog.Builder(getActivity()).setTitle("提示:").setMessage("是否拨打:  " + phoneNumber)
                .setPositiveButton("拨打", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent();
                        // ACTION_CALL places the call directly instead of opening the dialer. The
                        // cancel button has no listener and only closes the dialog.
                        intent.setAction("android.intent.action.CALL");
                        intent.setData(Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The same page name is used for onPageStart here and onPageEnd in onPause, so each
        // visible period is reported as one page view.
        MobclickAgent.onPageStart("精管家界面");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("精管家界面");
    }
}
