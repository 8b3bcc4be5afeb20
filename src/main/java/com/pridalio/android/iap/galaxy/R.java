package com.pridalio.android.iap.galaxy;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int dialog_button_pressed = 2130968649;
        public static final int dialog_button_text = 2130968650;
        public static final int dialog_button_text_color = 2130968651;
        public static final int dialog_message = 2130968652;
        public static final int dialog_title = 2130968653;
        public static final int transparent = 2130968701;

        private color() {
        }
    }

    public static final class dimen {
        public static final int base_dialog_body_lineSpacingExtra = 2131034190;
        public static final int base_dialog_checkbox_bottom_margin = 2131034191;
        public static final int base_dialog_checkbox_text_margin = 2131034192;
        public static final int base_dialog_checkbox_text_padding = 2131034193;
        public static final int base_dialog_message_bottom_margin = 2131034194;
        public static final int base_dialog_message_left_right_margin = 2131034195;
        public static final int base_dialog_message_top_margin = 2131034196;
        public static final int base_dialog_title_paddingTop = 2131034197;
        public static final int page_loading_textview_textsize = 2131034256;
        public static final int popup_bottom_buttons_height = 2131034257;
        public static final int style_textview_dialog_body_textsize = 2131034258;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int dialog_button_animation = 2131099780;
        public static final int dialog_full_holo_light = 2131099781;
        public static final int dialog_radius = 2131099782;
        public static final int progressbar_middle = 2131099800;
        public static final int tw_widget_progressbar_effect_holo_light = 2131099803;
        public static final int tw_widget_progressbar_holo_light = 2131099804;

        private drawable() {
        }
    }

    public static final class id {
        public static final int body = 2131165260;
        public static final int dialog_message = 2131165303;
        public static final int dialog_ok_btn = 2131165304;
        public static final int dialog_title = 2131165305;
        public static final int message = 2131165345;

        private id() {
        }
    }

    public static final class integer {
        public static final int dialog_width_percentage = 2131230724;

        private integer() {
        }
    }

    public static final class layout {
        public static final int base_dialog = 2131361825;
        public static final int progress_dialog = 2131361849;

        private layout() {
        }
    }

    public static final class string {
        public static final int dream_sapps_body_authenticating_ing = 2131558471;
        public static final int dream_sapps_body_contact_customer_service_to_complete_your_purchase = 2131558472;
        public static final int dream_sapps_body_your_purchase_is_complete = 2131558473;
        public static final int mids_sapps_body_waiting_ing = 2131558491;
        public static final int mids_sapps_header_samsung_in_app_purchase_abb = 2131558492;
        public static final int mids_sapps_header_update_galaxy_apps = 2131558493;
        public static final int mids_sapps_pop_a_new_version_is_available_galaxy_apps_will_be_updated_to_the_latest_version_to_complete_this_purchase = 2131558494;
        public static final int mids_sapps_pop_an_invalid_value_has_been_provided_for_samsung_in_app_purchase = 2131558495;
        public static final int mids_sapps_pop_payment_canceled = 2131558496;
        public static final int mids_sapps_pop_to_purchase_items_you_need_to_install_samsung_in_app_purchase_install_q = 2131558497;
        public static final int mids_sapps_pop_unable_to_open_samsung_in_app_purchase_msg = 2131558498;
        public static final int mids_sapps_pop_unknown_error_occurred = 2131558499;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131623941;
        public static final int AppTheme = 2131623942;
        public static final int DialogButton = 2131624103;
        public static final int IapProgressBar = 2131624109;
        public static final int Theme_DialogTransparent = 2131624220;
        public static final int Theme_Empty = 2131624221;
        public static final int Theme_Transparent = 2131624223;

        private style() {
        }
    }
}
