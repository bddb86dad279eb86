package com.example.zxing;

public final class R {
    public static final class anim {
        public static final int popupwin_nearperson_exit=0x7f050017;
        public static final int popupwin_nearperson_show=0x7f050018;
        public static final int shouquan_dialog_enter=0x7f050019;
        public static final int shouquan_dialog_exit=0x7f05001a;
    }
    public static final class color {
        public static final int contents_text=0x7f0d0042;
        public static final int edittext_line_color=0x7f0d0053;
        public static final int encode_view=0x7f0d0054;
        public static final int line_color=0x7f0d005c;
        public static final int possible_result_points=0x7f0d0073;
        public static final int result_minor_text=0x7f0d007c;
        public static final int result_points=0x7f0d007d;
        public static final int result_text=0x7f0d007e;
        public static final int result_view=0x7f0d007f;
        public static final int scan_bg=0x7f0d0082;
        public static final int status_text=0x7f0d0089;
        public static final int transparent=0x7f0d008e;
        public static final int viewfinder_laser=0x7f0d008f;
        public static final int viewfinder_mask=0x7f0d0090;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090019;
        public static final int activity_vertical_margin=0x7f090057;
        public static final int half_padding=0x7f090080;
        public static final int standard_padding=0x7f0900b7;
    }
    public static final class drawable {
        public static final int arrow=0x7f020055;
        public static final int base_bgpic=0x7f020056;
        public static final int btn_back_normal=0x7f020065;
        public static final int btn_back_press=0x7f020066;
        public static final int close_light_normal=0x7f02006a;
        public static final int flashlight=0x7f020075;
        public static final int head=0x7f020076;
        public static final int ic_my_returns_arrow=0x7f020081;
        public static final int ic_orderform_arrow_fanhui=0x7f020082;
        public static final int ic_seller_seeps=0x7f020085;
        public static final int kai=0x7f020091;
        public static final int open_gallery_normal=0x7f0200a7;
        public static final int open_gallery_press=0x7f0200a8;
        public static final int open_light_normal=0x7f0200a9;
        public static final int open_light_press=0x7f0200aa;
        public static final int rescan_shape_button=0x7f0200b5;
        public static final int scan2code_icon_back_nor=0x7f0200b6;
        public static final int scan2code_icon_back_sel=0x7f0200b7;
        public static final int scan2code_icon_light_nor=0x7f0200b8;
        public static final int scan2code_icon_light_sel=0x7f0200b9;
        public static final int scan2code_icon_xiangce=0x7f0200ba;
        public static final int scan2code_icon_xiangce_sel=0x7f0200bb;
        public static final int scan_light=0x7f0200bc;
        public static final int scanning_line=0x7f0200bf;
        public static final int selector_capture_back=0x7f0200c4;
        public static final int selector_main_button=0x7f0200c5;
        public static final int selector_open_gallery=0x7f0200c6;
        public static final int selector_open_light=0x7f0200c7;
        public static final int shape_main_button=0x7f0200c9;
        public static final int shape_main_edit=0x7f0200ca;
        public static final int shape_main_imageview=0x7f0200cb;
        public static final int shape_main_title=0x7f0200cc;
        public static final int shouquan_bg_loading_dialog_shape=0x7f0200d5;
        public static final int shouquan_icon_error=0x7f0200d6;
        public static final int shouquan_icon_ok=0x7f0200d7;
        public static final int shouquan_iloading_progress=0x7f0200d8;
        public static final int shouquan_loading_dialog_progressbar=0x7f0200d9;
        public static final int shouquan_qrcode_g_gallery=0x7f0200da;
        public static final int shouquan_qrcode_ic_back=0x7f0200db;
        public static final int shouquan_qrcode_s_flashgun=0x7f0200dc;
        public static final int yundan_scanline=0x7f020160;
    }
    public static final class id {
        public static final int action_settings=0x7f0e01ca;
        public static final int authorize_return=0x7f0e00b8;
        public static final int bottom_mask=0x7f0e00b3;
        public static final int btn_create_code=0x7f0e008c;
        public static final int btn_create_code_and_img=0x7f0e008d;
        public static final int button1=0x7f0e00e4;
        public static final int button2=0x7f0e00e5;
        public static final int capture_container=0x7f0e00b6;
        public static final int capture_crop_view=0x7f0e00c0;
        public static final int capture_imageview_back=0x7f0e00e6;
        public static final int capture_preview=0x7f0e00ae;
        public static final int capture_scan_line=0x7f0e00b2;
        public static final int common_title_TV_center=0x7f0e00b9;
        public static final int create_code=0x7f0e00a9;
        public static final int decode=0x7f0e0006;
        public static final int decode_error=0x7f0e0007;
        public static final int decode_failed=0x7f0e0008;
        public static final int decode_succeeded=0x7f0e0009;
        public static final int et_code_key=0x7f0e008b;
        public static final int iv_2_code=0x7f0e008e;
        public static final int iv_bar_code=0x7f0e008f;
        public static final int iv_light=0x7f0e00bc;
        public static final int iv_scan_result=0x7f0e00c2;
        public static final int left_mask=0x7f0e00b4;
        public static final int preview_view=0x7f0e00e2;
        public static final int qrcode_g_gallery=0x7f0e00be;
        public static final int qrcode_ic_back=0x7f0e00bd;
        public static final int quit=0x7f0e0010;
        public static final int restart_preview=0x7f0e0012;
        public static final int return_scan_result=0x7f0e0013;
        public static final int right_mask=0x7f0e00b5;
        public static final int scan_2code=0x7f0e00aa;
        public static final int scan_bar_code=0x7f0e00ab;
        public static final int scan_code=0x7f0e00ac;
        public static final int scan_hint=0x7f0e00bb;
        public static final int scan_image=0x7f0e00c1;
        public static final int service_register_rescan=0x7f0e00bf;
        public static final int title_bar=0x7f0e00b7;
        public static final int top_mask=0x7f0e00b0;
        public static final int tv_scan_result=0x7f0e00ba;
        public static final int viewfinder_view=0x7f0e00e3;
    }
    public static final class layout {
        public static final int activity_create_code=0x7f04001b;
        public static final int activity_main=0x7f040022;
        public static final int activity_scan_code=0x7f040024;
        public static final int activity_scan_result=0x7f040025;
        public static final int capture=0x7f040030;
    }
    public static final class menu {
        public static final int menu_jump_to=0x7f0f0000;
        public static final int menu_sao_mao=0x7f0f0001;
    }
    public static final class raw {
        public static final int beep=0x7f060000;
    }
    public static final class string {
        public static final int action_settings=0x7f07003e;
        public static final int app_name=0x7f070048;
        public static final int gallery=0x7f0701a2;
        public static final int hello_world=0x7f0701a3;
        public static final int open_flashlight=0x7f0701a4;
        public static final int scan_allcode_hint=0x7f0701a5;
        public static final int scan_allcode_title=0x7f0701a6;
        public static final int scan_barcode_hint=0x7f0701a7;
        public static final int scan_barcode_title=0x7f0701a8;
        public static final int scan_qrcode_hint=0x7f0701a9;
        public static final int scan_qrcode_title=0x7f0701aa;
        public static final int title_activity_jump_to=0x7f0701ab;
        public static final int title_activity_sao_mao=0x7f0701ac;
        public static final int viewfinderview_status_text1=0x7f0701ad;
        public static final int viewfinderview_status_text2=0x7f0701ae;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000c;
        public static final int AppTheme=0x7f0a00a0;
        public static final int dialog_show_style=0x7f0a017f;
        public static final int lineStyle=0x7f0a0180;
        public static final int my_style=0x7f0a0181;
        public static final int popwin_nearpenson_anim_style=0x7f0a0184;
    }
}
