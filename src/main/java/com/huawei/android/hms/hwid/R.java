package com.huawei.android.hms.hwid;

public final class R {

    private R() {
    }

    public static final class style {

        public static final int upsdkDlDialog = 2131493453;

        private style() {
        }
    }

    public static final class string {

        public static final int connect_server_fail_prompt_toast = 2131361821;
        public static final int getting_message_fail_prompt_toast = 2131361822;
        public static final int hms_abort = 2131361823;
        public static final int hms_abort_message = 2131361824;
        public static final int hms_bindfaildlg_message = 2131361825;
        public static final int hms_bindfaildlg_title = 2131362272;
        public static final int hms_cancel = 2131361826;
        public static final int hms_check_failure = 2131361827;
        public static final int hms_check_no_update = 2131361828;
        public static final int hms_checking = 2131361829;
        public static final int hms_confirm = 2131361830;
        public static final int hms_download_failure = 2131361831;
        public static final int hms_download_no_space = 2131361832;
        public static final int hms_download_retry = 2131361833;
        public static final int hms_downloading = 2131361834;
        public static final int hms_downloading_loading = 2131361835;
        public static final int hms_downloading_new = 2131361836;
        public static final int hms_gamebox_name = 2131361846;
        public static final int hms_install = 2131361847;
        public static final int hms_install_message = 2131361848;
        public static final int hms_retry = 2131361850;
        public static final int hms_update = 2131361851;
        public static final int hms_update_message = 2131361852;
        public static final int hms_update_message_new = 2131361853;
        public static final int hms_update_title = 2131361854;
        public static final int no_available_network_prompt_toast = 2131361855;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131361856;
        public static final int third_app_dl_install_failed = 2131361857;
        public static final int third_app_dl_sure_cancel_download = 2131361858;
        public static final int upsdk_app_dl_installing = 2131361859;
        public static final int upsdk_app_download_info_new = 2131361860;
        public static final int upsdk_app_size = 2131361861;
        public static final int upsdk_app_version = 2131361862;
        public static final int upsdk_cancel = 2131361863;
        public static final int upsdk_checking_update_prompt = 2131361864;
        public static final int upsdk_choice_update = 2131361865;
        public static final int upsdk_detail = 2131361866;
        public static final int upsdk_install = 2131361867;
        public static final int upsdk_ota_app_name = 2131361868;
        public static final int upsdk_ota_cancel = 2131361869;
        public static final int upsdk_ota_force_cancel_new = 2131361870;
        public static final int upsdk_ota_notify_updatebtn = 2131361871;
        public static final int upsdk_ota_title = 2131361872;
        public static final int upsdk_update_check_no_new_version = 2131361873;
        public static final int upsdk_updating = 2131361874;

        private string() {
        }
    }

    public static final class layout {

        public static final int hms_download_progress = 2130968789;
        public static final int upsdk_app_dl_progress_dialog = 2130969189;
        public static final int upsdk_ota_update_view = 2130969190;

        private layout() {
        }
    }

    public static final class id {

        public static final int action = 2131822127;
        public static final int appsize_textview = 2131822138;
        public static final int cancel_imageview = 2131822130;
        public static final int content_layout = 2131822139;
        public static final int content_textview = 2131822140;
        public static final int divider = 2131822132;
        public static final int download_info_progress = 2131821384;
        public static final int hms_message_text = 2131821381;
        public static final int hms_progress_bar = 2131821383;
        public static final int hms_progress_text = 2131821382;
        public static final int name = 2131821970;
        public static final int name_layout = 2131822133;
        public static final int name_textview = 2131822134;
        public static final int size = 2131822142;
        public static final int size_layout = 2131822137;
        public static final int third_app_dl_progress_text = 2131822128;
        public static final int third_app_dl_progressbar = 2131822131;
        public static final int third_app_warn_text = 2131822129;
        public static final int version = 2131822141;
        public static final int version_layout = 2131822135;
        public static final int version_textview = 2131822136;

        private id() {
        }
    }

    public static final class drawable {

        public static final int upsdk_btn_emphasis_normal_layer = 2130838345;
        public static final int upsdk_cancel_normal = 2130838346;
        public static final int upsdk_cancel_pressed = 2130838347;
        public static final int upsdk_third_download_bg = 2130838348;
        public static final int upsdk_update_all_button = 2130838349;

        private drawable() {
        }
    }

    public static final class dimen {

        public static final int upsdk_dialog_content_size = 2131427638;
        public static final int upsdk_dialog_subtitle_size = 2131427639;

        private dimen() {
        }
    }

    public static final class color {

        public static final int upsdk_black = 2131689707;
        public static final int upsdk_blue_text_007dff = 2131689708;
        public static final int upsdk_category_button_select_pressed = 2131689709;
        public static final int upsdk_category_button_select_stroke = 2131689710;
        public static final int upsdk_white = 2131689711;

        private color() {
        }
    }
}
