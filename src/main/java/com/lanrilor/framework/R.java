package com.lanrilor.framework;

public final class R {
    public static final class array {
        public static final int launch_list_entries=0x7f050000;
    }
    public static final class attr {
        public static final int border_inside_color=0x7f010001;
        public static final int border_outside_color=0x7f010002;
        public static final int border_thickness=0x7f010000;
        public static final int activeColor=0x7f010005;
        public static final int indicatorHeight=0x7f010004;
        public static final int inactiveColor=0x7f010006;
        public static final int radius=0x7f010007;
        public static final int centered=0x7f010008;
        public static final int fadeOut=0x7f010009;
        public static final int inactiveType=0x7f01000a;
        public static final int activeType=0x7f01000b;
        public static final int circleSeparation=0x7f01000c;
        public static final int activeRadius=0x7f01000d;
        /** Dropdown list entries */
        public static final int entries=0x7f01000e;
        public static final int gravity=0x7f01000f;
        public static final int galleryStyle=0x7f010010;
        public static final int animationDuration=0x7f010011;
        public static final int spacing=0x7f010012;
        public static final int unselectedAlpha=0x7f010013;
        public static final int vpiTitlePageIndicatorStyle=0x7f010014;
        public static final int vpiTabPageIndicatorStyle=0x7f010015;
        public static final int divider=0x7f010016;
        public static final int selectedColor=0x7f010017;
        public static final int strokeWidth=0x7f010018;
        public static final int unselectedColor=0x7f010019;
        public static final int showDividers=0x7f01001a;
        public static final int dividerPadding=0x7f01001b;
        public static final int clipPadding=0x7f01001c;
        public static final int footerColor=0x7f01001d;
        public static final int footerLineHeight=0x7f01001e;
        public static final int footerIndicatorStyle=0x7f01001f;
        public static final int footerIndicatorHeight=0x7f010020;
        public static final int footerIndicatorUnderlinePadding=0x7f010021;
        public static final int footerPadding=0x7f010022;
        public static final int linePosition=0x7f010023;
        public static final int selectedBold=0x7f010024;
        public static final int titlePadding=0x7f010025;
        public static final int topPadding=0x7f010026;
        public static final int sidebuffer=0x7f010003;
    }
    public static final class color {
        public static final int pink=0x7f070009;
        public static final int purple=0x7f070008;
        public static final int blue=0x7f070007;
        public static final int green=0x7f070006;
        public static final int yellow=0x7f070005;
        public static final int gold=0x7f070004;
        public static final int red=0x7f070003;
        public static final int gray=0x7f070002;
        public static final int black=0x7f070001;
        public static final int white=0x7f070000;
        public static final int orange=0x7f07000a;
        public static final int lemonyellow=0x7f07000b;
        public static final int graywhite=0x7f07000c;
        public static final int grayslate=0x7f07000d;
        public static final int lightblue=0x7f07000e;
        public static final int brown=0x7f07000f;
        
        public static final int gray3=0x7f070012;
        public static final int gray2=0x7f070010;
        public static final int listitem_transparent=0x7f070011;
        public static final int no_color=0x7f070013;
        public static final int bg_color=0x7f070014;
        public static final int black_half=0x7f070016;
        public static final int full_transparent=0x7f070017;
        public static final int half_transparent=0x7f070018;
        public static final int list_normal=0x7f070019;
        public static final int list_selector=0x7f07001a;
        public static final int text_color=0x7f070015;
        public static final int TextColorBlack=0x7f07001b;
        public static final int TextColorWhite=0x7f07001c;
        public static final int TextColorGray=0x7f07001d;
        public static final int ToastBgColor=0x7f07001e;
        public static final int btnColor=0x7f07001f;
        public static final int textColorforItemTitle=0x7f070020;
        public static final int secondbtntextColor=0x7f070021;
        public static final int textColorforCheckBox=0x7f070022;
        public static final int bgColor=0x7f070023;
        public static final int downLoadTextNomal=0x7f070024;
        public static final int downLoadTextPressed=0x7f070025;
        public static final int downLoadBackNomal=0x7f070026;
        public static final int downLoadBackFocus=0x7f070027;
        public static final int downLoadBackPressed=0x7f070028;
        
        
        public static final int light_theme=0x7f070034;
        public static final int dark_theme=0x7f070033;
        
        
        public static final int vpi__bright_foreground_inverse_holo_light=0x7f070031;
        public static final int vpi__bright_foreground_disabled_holo_light=0x7f07002f;
        public static final int vpi__background_holo_light=0x7f07002b;
        public static final int vpi__bright_foreground_holo_light=0x7f07002d;
        public static final int vpi__bright_foreground_inverse_holo_dark=0x7f070030;
        public static final int vpi__background_holo_dark=0x7f07002a;
        public static final int vpi__bright_foreground_holo_dark=0x7f07002c;
        public static final int vpi__bright_foreground_disabled_holo_dark=0x7f07002e;
        public static final int dialog_tiltle_blue=0x7f070029;


    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }

    public static final class drawable {
        public static final int bkg_switch=0x7f02002a;
        public static final int btn_slip=0x7f02002f;
        public static final int ic_launcher=0x7f02005c;
        public static final int share_bg=0x7f0200b0;
        public static final int share_btn=0x7f0200b1;
        public static final int title=0x7f0200bf;
        public static final int title_background=0x7f0200c0;
        public static final int wheel_bg=0x7f0200c3;
        public static final int wheel_val=0x7f0200c4;



        
        public static final int arrow=0x7f020028;
        public static final int dialog=0x7f020037;
        public static final int dialog_bg_click=0x7f020038;
        public static final int dialog_bg_normal=0x7f020039;
        public static final int dialog_button_colorlist=0x7f02003b;
        public static final int dialog_button_submit=0x7f02003c;
        public static final int dialog_cut_line=0x7f02003d;
        public static final int dialog_progress=0x7f02003e;
        public static final int dialog_split_h=0x7f02003f;
        public static final int dialog_split_v=0x7f020040;
        public static final int dialog_btn_pre=0x7f0200c7;
        public static final int dialog_btn_nor=0x7f0200c8;




        public static final int error_page=0x7f020045;


        public static final int logo_sinaweibo=0x7f020066;
        public static final int logo_tencentweibo=0x7f020067;
        public static final int logo_wechatmoments=0x7f020068;
        public static final int new_data_toast=0x7f02007e;
        public static final int popup_bg=0x7f020082;
        public static final int progressbar_custom=0x7f020084;
        public static final int refresh=0x7f02008b;
        public static final int refresh_button=0x7f02008c;
        public static final int refresh_push=0x7f02008d;
        
        
        public static final int smssdk_dialog_back=0x7f0200b8;
        public static final int smssdk_dialog_bg=0x7f0200b9;
        public static final int smssdk_dialog_btn_back=0x7f0200ba;

        public static final int tab_bar_bg=0x7f0200bb;
        public static final int tab_indicator=0x7f0200bc;
        public static final int tab_selected=0x7f0200bd;
    }
    public static final class id {
        public static final int left=0x7f060004;
        public static final int right=0x7f060005;
        public static final int mainView=0x7f060088;
        public static final int AlipayTitle=0x7f060089;
        public static final int btn_refresh=0x7f06008a;


        public static final int content_view_image=0x7f060162;
        public static final int content_view_progress=0x7f060164;
        public static final int content_view_text1=0x7f060163;
        public static final int dialog_btn_ll=0x7f0600a8;
        public static final int dialog_button_group=0x7f06009a;
        public static final int dialog_center_btn=0x7f0600aa;
        public static final int dialog_content_view=0x7f060099;
        public static final int dialog_contain=0x7f06009e;
        public static final int dialog_divider=0x7f060097;
        public static final int dialog_message=0x7f060098;
        public static final int dialog_no_btn=0x7f0600ab;
        public static final int dialog_split_v=0x7f06009c;
        public static final int dialog_title=0x7f060096;
        public static final int dialog_yes_btn=0x7f0600a9;
        public static final int left_button=0x7f06009b;
        public static final int right_button=0x7f06009d;
        public static final int error_reset_btn=0x7f0600b5;
        public static final int progress_bar=0x7f060153;
    
        public static final int tv_dialog_title=0x7f060165;
        public static final int tv_dialog_hint=0x7f060166;
        public static final int tv_phone=0x7f060167;
        public static final int btn_dialog_ok=0x7f060168;
        public static final int btn_dialog_cancel=0x7f060169;
        public static final int description=0x7f060154;
        public static final int footer_loadMoreButton=0x7f06012b;
        public static final int footer_progress=0x7f06012c;
        public static final int new_data_toast_message=0x7f060141;
        public static final int arrow=0x7f060152;

        public static final int center_vertical=0x7f060006;
        public static final int fill_vertical=0x7f060007;
        public static final int center_horizontal=0x7f060008;
        public static final int fill_horizontal=0x7f060009;
        public static final int center=0x7f06000a;
        public static final int fill=0x7f060001;
        public static final int clip_vertical=0x7f06000b;
        public static final int clip_horizontal=0x7f06000c;
        public static final int bottom=0x7f060003;

        public static final int end=0x7f060010;
        public static final int triangle=0x7f060011;
        public static final int underline=0x7f060012;

        public static final int stroke=0x7f060000;
        public static final int top=0x7f060002;
        public static final int none=0x7f06000d;
        public static final int beginning=0x7f06000e;
        public static final int middle=0x7f06000f;

        public static final int progressHint=0x7f06012d;

        public static final int pull_to_refresh_head=0x7f060151;

        public static final int webView=0x7f060014;
    }
    public static final class layout {
        public static final int alipay=0x7f030025;
        public static final int alipay_title=0x7f030026;
        //loading
        public static final int erro_page=0x7f030031;
        public static final int loading_page=0x7f030047;
        public static final int tab_host_page=0x7f03005b;
        public static final int version_notif=0x7f03005c;


        public static final int pull_to_refresh=0x7f030052;
        public static final int zdev_dialog_layout=0x7f03005d;


        public static final int dialog_alert=0x7f03002a;
        public static final int dialog_progress=0x7f03002b;
        public static final int dialog_view=0x7f03002e;


        
        public static final int listfooter=0x7f030046;

        public static final int new_data_toast=0x7f03004d;

    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int settings=0x7f040001;
        public static final int update=0x7f040002;
        public static final int check_update=0x7f040003;
        public static final int download=0x7f040004;
        public static final int install=0x7f040005;
        public static final int launch_preferences=0x7f040007;
        public static final int result=0x7f040006;
        public static final int global_preference=0x7f040009;
        public static final int preference_attributes=0x7f040008;
        public static final int global_preference_summary=0x7f04000a;
        public static final int remote_call_failed=0x7f04000b;
        public static final int order_mode=0x7f04000c;
        public static final int popup_result=0x7f04000d;
        public static final int result_status_title=0x7f04000e;
        public static final int memo_title=0x7f04000f;
        public static final int result_title=0x7f040010;
        public static final int check_result_title=0x7f040011;
        public static final int external_token_title=0x7f040012;
        public static final int trade_number_title=0x7f040013;
        public static final int payPhaseId_title=0x7f040014;
        public static final int taobao_pay=0x7f040015;
        public static final int taobao_add=0x7f040016;
        public static final int taobao_reset=0x7f040017;
        public static final int start_order=0x7f040018;
        public static final int not_null=0x7f040019;
        public static final int extern_partner=0x7f04001a;
        public static final int user_id=0x7f04001b;
        public static final int btn_logon=0x7f04001c;
        public static final int data_auth=0x7f04001d;
        public static final int name=0x7f04001e;
        public static final int gender=0x7f04001f;
        public static final int certinfo=0x7f040020;
        public static final int address=0x7f040022;
        public static final int mobile=0x7f040021;
        public static final int logonId=0x7f040023;
        public static final int confirm_title=0x7f040024;
        public static final int ensure=0x7f040025;
        public static final int redo=0x7f04002c;
        public static final int processing=0x7f040028;
        public static final int cancel=0x7f04002f;
        public static final int download_fail=0x7f040029;
        public static final int install_msp=0x7f04002d;
        public static final int install_alipay=0x7f04002e;
        public static final int download_faield=0x7f04006b;
        public static final int app_downloading=0x7f04006c;
        public static final int cancel_install_msp=0x7f04002a;
        public static final int cancel_install_alipay=0x7f04002b;


        //share
        public static final int share_to=0x7f040032;
        public static final int share=0x7f040033;
        public static final int sharing=0x7f040031;
        public static final int finish=0x7f040030;
        public static final int refresh=0x7f040027;
        public static final int content_description_icon=0x7f040026;



        public static final int multi_share=0x7f040034;
        public static final int share_completed=0x7f040035;
        public static final int share_canceled=0x7f040036;
        public static final int select_one_plat_at_least=0x7f040037;
        public static final int list_friends=0x7f040038;
        public static final int share_failed=0x7f040039;

        public static final int pull_to_refresh=0x7f04003a;
        public static final int release_to_refresh=0x7f04003b;
        public static final int refreshing=0x7f04003c;
        
        public static final int shake2share=0x7f04003d;
        public static final int weibo_oauth_regiseter=0x7f04003e;
        public static final int website=0x7f04003f;
        public static final int weibo_upload_content=0x7f040040;
        public static final int wechat_client_inavailable=0x7f040041;
        public static final int google_plus_client_inavailable=0x7f040042;
        public static final int qq_client_inavailable=0x7f040043;
        public static final int pinterest_client_inavailable=0x7f040044;
        public static final int instagram_client_inavailable=0x7f040045;
        public static final int line_client_inavailable=0x7f040047;
        public static final int yixin_client_inavailable=0x7f040046;
        public static final int sinaweibo=0x7f040048;
        public static final int tencentweibo=0x7f040049;
        public static final int qzone=0x7f04004a;
        public static final int wechat=0x7f04004b;
        public static final int wechatmoments=0x7f04004c;
        public static final int wechatfavorite=0x7f04004d;
        public static final int facebook=0x7f04004e;
        public static final int twitter=0x7f04004f;
        public static final int renren=0x7f040050;
        public static final int kaixin=0x7f040051;
        public static final int email=0x7f040052;
        public static final int shortmessage=0x7f040053;
        public static final int sohumicroblog=0x7f040054;
        public static final int sohusuishenkan=0x7f040055;
        public static final int neteasemicroblog=0x7f040056;
        public static final int douban=0x7f040057;
        public static final int youdao=0x7f040058;
        public static final int googleplus=0x7f04005b;
        public static final int linkedin=0x7f04005a;
        public static final int evernote=0x7f040059;
        public static final int foursquare=0x7f04005c;
        public static final int pinterest=0x7f04005e;
        public static final int qq=0x7f04005d;
        public static final int flickr=0x7f04005f;
        public static final int tumblr=0x7f040060;
        public static final int vkontakte=0x7f040062;
        public static final int instagram=0x7f040063;
        public static final int yixin=0x7f040064;
        public static final int yixinmoments=0x7f040065;
        public static final int line=0x7f040067;
        public static final int mingdao=0x7f040066;

        public static final int dropbox=0x7f040061;
        public static final int incentive_title=0x7f040069;
        public static final int failed_to_start_incentive_page=0x7f04006a;
        public static final int share_to_qzone=0x7f040068;
        public static final int mingdao_share_content=0x7f04006d;
        public static final int share_to_mingdao=0x7f04006e;
        public static final int share_to_qzone_default=0x7f04006f;
        public static final int use_login_button=0x7f040070;


        public static final int pull_to_refresh_pull_label=0x7f040071;
        public static final int pull_to_refresh_refreshing_label=0x7f040073;
        public static final int pull_to_refresh_release_label=0x7f040072;

    }
    public static final class style {
        public static final int dialog=0x7f090004;
        public static final int CommonDialog=0x7f090003;
        public static final int AppTheme=0x7f090001;
        public static final int AppBaseTheme=0x7f090000;
        public static final int AlertDialog=0x7f090002;
    

        public static final int Theme_PageIndicatorDefaults = 0x7f090008;
        public static final int StyledIndicators = 0x7f090005;
        public static final int CustomTitlePageIndicator = 0x7f090006;
        public static final int CustomTabPageIndicator_Text = 0x7f090007;
        public static final int TextAppearance_TabPageIndicator = 0x7f09000b;
        public static final int Widget = 0x7f090009;
        public static final int Widget_TabPageIndicator = 0x7f09000a;
        public static final int Widget_IconPageIndicator = 0x7f09000c;
    }
    public static final class styleable {
        /** Attributes of the ViewFlow.
    @attr name custom:sidebuffer
    	 */
        public static final int[] ViewFlow=new int[]
        {
            0x7f010003
        };
        public static final int ViewFlow_sidebuffer = 0;

        /** Styleable used for the CircleFlowIndicator.
    @attr name custom:activeColor
    @attr name custom:inactiveColor
    @attr name custom:radius
    @attr name custom:centered
    @attr name custom:fadeOut
    @attr name custom:inactiveType
    @attr name custom:activeType
    @attr name custom:circleSeparation
    @attr name custom:activeRadius
    */
        public static final int[] CircleFlowIndicator=new int[]
        {
            0x7f010005,
            0x7f010006,
            0x7f010007,
            0x7f010008,
            0x7f010009,
            0x7f01000a,
            0x7f01000b,
            0x7f01000c,
            0x7f01000d
        };
        public static final int CircleFlowIndicator_activeColor = 0;
        public static final int CircleFlowIndicator_inactiveColor = 1;
        public static final int CircleFlowIndicator_radius = 2;
        public static final int CircleFlowIndicator_centered = 3;
        public static final int CircleFlowIndicator_fadeOut = 4;
        public static final int CircleFlowIndicator_inactiveType = 5;
        public static final int CircleFlowIndicator_activeType = 6;
        public static final int CircleFlowIndicator_circleSeparation = 7;
        public static final int CircleFlowIndicator_activeRadius = 8;
        /** Array of strings to populate dropdown or list.
    	@attr name custom:entries
    	 */
        public static final int[] AbsSpinner=new int[]
        {
            0x7f01000e
        };
        public static final int AbsSpinner_entries = 0;
        /** Styleable used for the list indicator.
    	@attr name custom:indicatorHeight
    	 */
        public static final int[] ListIndicator=new int[]
        {
            0x7f010004
        };
        public static final int ListIndicator_indicatorHeight = 0;

        /** Attributes that are available to Gallery objects. */
        public static final int[] Gallery=
            {
                0x7f01000f,0x7f010011,0x7f010012,0x7f010013
            };
        public static final int Gallery_gravity = 0;
        public static final int Gallery_animationDuration = 1;
        public static final int Gallery_spacing = 2;
        public static final int Gallery_unselectedAlpha = 3;

        /** Attributes for RoundedImageView.
    	@attr name custom:border_thickness
    	@attr name custom:border_inside_color
    	@attr name custom:border_outside_color
    	 */
        public static final int[] roundedimageview = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int roundedimageview_border_thickness = 0;
        public static final int roundedimageview_border_inside_color = 1;
        public static final int roundedimageview_border_outside_color = 2;

        public static final int[] TitlePageIndicator = {
            0x01010095, 0x01010098, 0x010100d4, 0x7f010017, 0x7f01001c, 0x7f01001d,
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
            0x7f010024, 0x7f010025, 0x7f010026
        };

        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_selectedColor = 3;
        public static final int TitlePageIndicator_clipPadding = 4;
        public static final int TitlePageIndicator_footerColor = 5;
        public static final int TitlePageIndicator_footerLineHeight = 6;
        public static final int TitlePageIndicator_footerIndicatorStyle = 7;
        public static final int TitlePageIndicator_footerIndicatorHeight = 8;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static final int TitlePageIndicator_footerPadding = 10;
        public static final int TitlePageIndicator_linePosition = 11;
        public static final int TitlePageIndicator_selectedBold = 12;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;

        public static final int[] ViewPagerIndicator = {
            0x7f010014, 0x7f010015
        };
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 1;

    }
}
