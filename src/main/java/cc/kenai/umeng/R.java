package cc.kenai.umeng;

public final class R {

    public static final class color {
        public static final int tb_munion_item_force = 0x7f0c0047;
    }

    public static final class drawable {
        public static final int tb_munion_icon = 0x7f02014a;
        public static final int tb_munion_item_selector = 0x7f02014b;
        public static final int umeng_common_gradient_green = 0x7f02014c;
        public static final int umeng_common_gradient_orange = 0x7f02014d;
        public static final int umeng_common_gradient_red = 0x7f02014e;
        public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f02014f;
        public static final int umeng_update_btn_check_off_holo_light = 0x7f020150;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f020151;
        public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f020152;
        public static final int umeng_update_btn_check_on_holo_light = 0x7f020153;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f020154;
        public static final int umeng_update_button_cancel_bg_focused = 0x7f020155;
        public static final int umeng_update_button_cancel_bg_normal = 0x7f020156;
        public static final int umeng_update_button_cancel_bg_selector = 0x7f020157;
        public static final int umeng_update_button_cancel_bg_tap = 0x7f020158;
        public static final int umeng_update_button_check_selector = 0x7f020159;
        public static final int umeng_update_button_close_bg_selector = 0x7f02015a;
        public static final int umeng_update_button_ok_bg_focused = 0x7f02015b;
        public static final int umeng_update_button_ok_bg_normal = 0x7f02015c;
        public static final int umeng_update_button_ok_bg_selector = 0x7f02015d;
        public static final int umeng_update_button_ok_bg_tap = 0x7f02015e;
        public static final int umeng_update_close_bg_normal = 0x7f02015f;
        public static final int umeng_update_close_bg_tap = 0x7f020160;
        public static final int umeng_update_dialog_bg = 0x7f020161;
        public static final int umeng_update_title_bg = 0x7f020162;
        public static final int umeng_update_wifi_disable = 0x7f020163;
    }

    public static final class id {
        public static final int ad_image = 0x7f0d00a6;
        public static final int loading = 0x7f0d00aa;
        public static final int progress_frame = 0x7f0d00a8;
        public static final int promoter_frame = 0x7f0d00a7;
        public static final int status_msg = 0x7f0d00a9;
        public static final int umeng_common_icon_view = 0x7f0d00ab;
        public static final int umeng_common_notification = 0x7f0d00af;
        public static final int umeng_common_notification_controller = 0x7f0d00ac;
        public static final int umeng_common_progress_bar = 0x7f0d00b2;
        public static final int umeng_common_progress_text = 0x7f0d00b1;
        public static final int umeng_common_rich_notification_cancel = 0x7f0d00ae;
        public static final int umeng_common_rich_notification_continue = 0x7f0d00ad;
        public static final int umeng_common_title = 0x7f0d00b0;
        public static final int umeng_update_content = 0x7f0d00b6;
        public static final int umeng_update_frame = 0x7f0d00b3;
        public static final int umeng_update_id_cancel = 0x7f0d00b9;
        public static final int umeng_update_id_check = 0x7f0d00b7;
        public static final int umeng_update_id_close = 0x7f0d00b5;
        public static final int umeng_update_id_ignore = 0x7f0d00ba;
        public static final int umeng_update_id_ok = 0x7f0d00b8;
        public static final int umeng_update_wifi_indicator = 0x7f0d00b4;
    }

    public static final class layout {
        public static final int tb_munion_aditem = 0x7f030042;
        public static final int tb_munion_adview = 0x7f030043;
        public static final int umeng_common_download_notification = 0x7f030044;
        public static final int umeng_update_dialog = 0x7f030045;
    }

    public static final class string {
        public static final int UMAppUpdate = 0x7f06000d;
        public static final int UMBreak_Network = 0x7f06000e;
        public static final int UMDialog_InstallAPK = 0x7f06000f;
        public static final int UMGprsCondition = 0x7f060010;
        public static final int UMIgnore = 0x7f060011;
        public static final int UMNewVersion = 0x7f060012;
        public static final int UMNotNow = 0x7f060013;
        public static final int UMTargetSize = 0x7f060014;
        public static final int UMToast_IsUpdating = 0x7f060015;
        public static final int UMUpdateCheck = 0x7f06002a;
        public static final int UMUpdateContent = 0x7f060016;
        public static final int UMUpdateNow = 0x7f060017;
        public static final int UMUpdateSize = 0x7f060018;
        public static final int UMUpdateTitle = 0x7f060019;
        public static final int tb_munion_tip_download_prefix = 0x7f060033;
        public static final int umeng_common_action_cancel = 0x7f06001c;
        public static final int umeng_common_action_continue = 0x7f06001d;
        public static final int umeng_common_action_info_exist = 0x7f06001e;
        public static final int umeng_common_action_pause = 0x7f06001f;
        public static final int umeng_common_download_failed = 0x7f060020;
        public static final int umeng_common_download_finish = 0x7f060021;
        public static final int umeng_common_download_notification_prefix = 0x7f060022;
        public static final int umeng_common_icon = 0x7f060036;
        public static final int umeng_common_info_interrupt = 0x7f060023;
        public static final int umeng_common_network_break_alert = 0x7f060024;
        public static final int umeng_common_patch_finish = 0x7f060025;
        public static final int umeng_common_pause_notification_prefix = 0x7f060026;
        public static final int umeng_common_silent_download_finish = 0x7f060027;
        public static final int umeng_common_start_download_notification = 0x7f060028;
        public static final int umeng_common_start_patch_notification = 0x7f060029;
    }
}
