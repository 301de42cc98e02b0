package com.lorlavio.music;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int fadein = 0x7f01001c;
        public static final int fadeout = 0x7f01001d;

        private anim() {
        }
    }

    public static final class array {
        public static final int anime_messages = 0x7f030000;
        public static final int astrology_messages = 0x7f030001;
        public static final int career_messages = 0x7f030002;
        public static final int categories = 0x7f030003;
        public static final int creative_messages = 0x7f030004;
        public static final int education_messages = 0x7f030005;
        public static final int fun_messages = 0x7f030006;
        public static final int intro_subs = 0x7f030007;
        public static final int intro_titles = 0x7f030008;
        public static final int keys = 0x7f030009;
        public static final int lifestyle_messages = 0x7f03000a;
        public static final int science_messages = 0x7f03000b;
        public static final int social_messages = 0x7f03000c;
        public static final int trends = 0x7f03000d;

        private array() {
        }
    }

    public static final class color {
        public static final int background_dark = 0x7f06001d;
        public static final int background_settings_item = 0x7f060022;
        public static final int black = 0x7f060023;
        public static final int bot_message_adapter_background_color = 0x7f060024;
        public static final int button_end_color = 0x7f06002b;
        public static final int button_start_color = 0x7f06002e;
        public static final int delete_button_end_color = 0x7f060033;
        public static final int delete_button_start_color = 0x7f060034;
        public static final int divider_color = 0x7f06005f;
        public static final int gold_color = 0x7f060064;
        public static final int gold_color_20 = 0x7f060065;
        public static final int gray_stroke = 0x7f060066;
        public static final int ic_icon_background = 0x7f060069;
        public static final int loading_dark_background = 0x7f06006a;
        public static final int main_grey = 0x7f060207;
        public static final int main_navigation_bar_background = 0x7f060208;
        public static final int my_message_adapter_background_color = 0x7f0602dc;
        public static final int secondary_blue = 0x7f0602e9;
        public static final int secondary_text_color = 0x7f0602ea;
        public static final int tab_tint_color_selector = 0x7f0602f5;
        public static final int upgrade_dialog_background_color = 0x7f0602f8;
        public static final int use_prompt_green = 0x7f0602f9;
        public static final int white = 0x7f0602fa;
        public static final int white_20 = 0x7f0602fb;

        private color() {
        }
    }

    public static final class dimen {
        public static final int button_corner_radius = 0x7f070052;
        public static final int margin_page = 0x7f070208;
        public static final int margin_page_half = 0x7f070209;
        public static final int margin_page_quarter = 0x7f07020a;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bitmap_arrow = 0x7f080079;
        public static final int bitmap_back = 0x7f08007a;
        public static final int bitmap_send = 0x7f08007b;
        public static final int ic_avatar_limited = 0x7f08008b;
        public static final int ic_avatar_premium = 0x7f08008c;
        public static final int ic_back = 0x7f08008d;
        public static final int ic_bot_chat_logo = 0x7f08008e;
        public static final int ic_close_white = 0x7f080091;
        public static final int ic_copy = 0x7f080092;
        public static final int ic_crown = 0x7f080093;
        public static final int ic_feature_gpt = 0x7f080094;
        public static final int ic_feature_no_ads = 0x7f080095;
        public static final int ic_feature_no_limit = 0x7f080096;
        public static final int ic_feature_word_limit = 0x7f080097;
        public static final int ic_gift = 0x7f080098;
        public static final int ic_icon_background = 0x7f080099;
        public static final int ic_logo = 0x7f08009b;
        public static final int ic_more = 0x7f08009f;
        public static final int ic_online = 0x7f0800a4;
        public static final int ic_plus = 0x7f0800a5;
        public static final int ic_prompt_cat_animals = 0x7f0800a6;
        public static final int ic_prompt_cat_anime = 0x7f0800a7;
        public static final int ic_prompt_cat_astrology = 0x7f0800a8;
        public static final int ic_prompt_cat_books = 0x7f0800a9;
        public static final int ic_prompt_cat_career = 0x7f0800aa;
        public static final int ic_prompt_cat_creative = 0x7f0800ab;
        public static final int ic_prompt_cat_education = 0x7f0800ac;
        public static final int ic_prompt_cat_films = 0x7f0800ad;
        public static final int ic_prompt_cat_fun = 0x7f0800ae;
        public static final int ic_prompt_cat_games = 0x7f0800af;
        public static final int ic_prompt_cat_lifestyle = 0x7f0800b0;
        public static final int ic_prompt_cat_news = 0x7f0800b1;
        public static final int ic_prompt_cat_science = 0x7f0800b2;
        public static final int ic_prompt_cat_social = 0x7f0800b3;
        public static final int ic_prompt_cat_sports = 0x7f0800b4;
        public static final int ic_prompt_cat_travel = 0x7f0800b5;
        public static final int ic_radio_checked = 0x7f0800b6;
        public static final int ic_radio_unchecked = 0x7f0800b7;
        public static final int ic_send_message = 0x7f0800b9;
        public static final int ic_settings = 0x7f0800ba;
        public static final int ic_settings_feedback = 0x7f0800bb;
        public static final int ic_settings_privacy = 0x7f0800bc;
        public static final int ic_settings_rate = 0x7f0800bd;
        public static final int ic_settings_restore = 0x7f0800be;
        public static final int ic_settings_share = 0x7f0800bf;
        public static final int ic_settings_terms = 0x7f0800c0;
        public static final int ic_tab_chat = 0x7f0800c1;
        public static final int ic_tab_home = 0x7f0800c2;
        public static final int ic_tab_prompts = 0x7f0800c3;
        public static final int ic_trash = 0x7f0800c4;
        public static final int ic_upgrade = 0x7f0800c5;
        public static final int ic_user_chat_logo = 0x7f0800c6;
        public static final int ic_white_arrow = 0x7f0800c7;
        public static final int ic_yellow_star = 0x7f0800c8;
        public static final int pic_bg = 0x7f080110;
        public static final int pic_intro_0 = 0x7f080111;
        public static final int pic_intro_1 = 0x7f080112;
        public static final int pic_intro_2 = 0x7f080113;
        public static final int radio_button_selector = 0x7f080114;
        public static final int rounded_corner = 0x7f080115;
        public static final int selector_button_background = 0x7f080116;
        public static final int shape_adapter_chat_bg = 0x7f080117;
        public static final int shape_cancel_button_bg = 0x7f080118;
        public static final int shape_chatbox_bg = 0x7f080119;
        public static final int shape_delete_button_bg = 0x7f08011a;
        public static final int shape_delete_modal_bg = 0x7f08011b;
        public static final int shape_discount_bg = 0x7f08011c;
        public static final int shape_navigation_background = 0x7f08011d;
        public static final int shape_pro_button_bg = 0x7f08011e;
        public static final int shape_product_not_selected = 0x7f08011f;
        public static final int shape_product_selected = 0x7f080120;
        public static final int shape_prompt_adapter_bg = 0x7f080121;
        public static final int shape_settings_header_bg = 0x7f080122;
        public static final int shape_settings_item_bg = 0x7f080123;
        public static final int shape_upgrade_button_bg = 0x7f080124;
        public static final int shape_upgrade_dialog_bg = 0x7f080125;
        public static final int shape_use_prompt_bg = 0x7f080126;

        private drawable() {
        }
    }

    public static final class font {
        public static final int roboto = 0x7f090000;
        public static final int roboto_bold = 0x7f090001;
        public static final int roboto_light = 0x7f090002;

        private font() {
        }
    }

    public static final class id {
        public static final int anim = 0x7f0a0048;
        public static final int bnv = 0x7f0a0058;
        public static final int btnCancel = 0x7f0a005b;
        public static final int btnContinue = 0x7f0a005c;
        public static final int btnNext = 0x7f0a005d;
        public static final int btnPro = 0x7f0a005e;
        public static final int btnSend = 0x7f0a005f;
        public static final int btnSubmit = 0x7f0a0060;
        public static final int btnUse = 0x7f0a0061;
        public static final int edtMessage = 0x7f0a00a0;
        public static final int imageView = 0x7f0a00cd;
        public static final int imgAvatar = 0x7f0a00ce;
        public static final int imgBlur = 0x7f0a00cf;
        public static final int imgChat = 0x7f0a00d0;
        public static final int imgCopy = 0x7f0a00d1;
        public static final int imgImage = 0x7f0a00d2;
        public static final int imgShowMore = 0x7f0a00d3;
        public static final int layoutData = 0x7f0a00de;
        public static final int layoutDeal = 0x7f0a00df;
        public static final int layoutFragment = 0x7f0a00e0;
        public static final int layoutGift = 0x7f0a00e1;
        public static final int layoutHistory = 0x7f0a00e2;
        public static final int layoutMain = 0x7f0a00e3;
        public static final int layoutPlans = 0x7f0a00e4;
        public static final int layoutRoot = 0x7f0a00e5;
        public static final int layoutTrends = 0x7f0a00e6;
        public static final int logoImageView = 0x7f0a00ef;
        public static final int lstContent = 0x7f0a00f1;
        public static final int pageIndicator = 0x7f0a0140;
        public static final int pager = 0x7f0a0141;
        public static final int prg = 0x7f0a0150;
        public static final int radio_button = 0x7f0a0154;
        public static final int rcCategories = 0x7f0a0156;
        public static final int rcContent = 0x7f0a0157;
        public static final int rcHistory = 0x7f0a0158;
        public static final int rcTrends = 0x7f0a0159;
        public static final int rootView = 0x7f0a0162;
        public static final int rootViewMain = 0x7f0a0163;
        public static final int scrollMain = 0x7f0a016e;
        public static final int subtitle_text = 0x7f0a01ae;
        public static final int title_text = 0x7f0a01d1;
        public static final int toolbar = 0x7f0a01d3;
        public static final int tvDiscount = 0x7f0a01df;
        public static final int tvExplore = 0x7f0a01e0;
        public static final int tvHistoryTitle = 0x7f0a01e1;
        public static final int tvMessage = 0x7f0a01e2;
        public static final int tvOnline = 0x7f0a01e3;
        public static final int tvPrivacy = 0x7f0a01e4;
        public static final int tvRestore = 0x7f0a01e5;
        public static final int tvSettingsFeedback = 0x7f0a01e6;
        public static final int tvSettingsPrivacy = 0x7f0a01e7;
        public static final int tvSettingsRate = 0x7f0a01e8;
        public static final int tvSettingsRestore = 0x7f0a01e9;
        public static final int tvSettingsShare = 0x7f0a01ea;
        public static final int tvSettingsTerms = 0x7f0a01eb;
        public static final int tvSubTitle = 0x7f0a01ec;
        public static final int tvTerms = 0x7f0a01ed;
        public static final int tvTitle = 0x7f0a01ee;
        public static final int tvUpgrade = 0x7f0a01ef;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_chat = 0x7f0d001c;
        public static final int activity_intro = 0x7f0d001d;
        public static final int activity_main = 0x7f0d001e;
        public static final int activity_splash = 0x7f0d001f;
        public static final int activity_upgrade = 0x7f0d0020;
        public static final int adapter_chat = 0x7f0d0021;
        public static final int adapter_intro = 0x7f0d0022;
        public static final int adapter_message_bot = 0x7f0d0023;
        public static final int adapter_message_me = 0x7f0d0024;
        public static final int adapter_prompt = 0x7f0d0025;
        public static final int adapter_prompt_category = 0x7f0d0026;
        public static final int adapter_trend = 0x7f0d0027;
        public static final int custom_chat_title = 0x7f0d0028;
        public static final int custom_radio_button = 0x7f0d002a;
        public static final int dialog_upgrade = 0x7f0d003a;
        public static final int fragment_delete_chat_modal = 0x7f0d003c;
        public static final int fragment_home = 0x7f0d003d;
        public static final int fragment_prompts = 0x7f0d003e;
        public static final int fragment_settings = 0x7f0d003f;
        public static final int header_chat = 0x7f0d0040;
        public static final int header_prompt = 0x7f0d0041;
        public static final int loading = 0x7f0d0042;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_icon = 0x7f0f0000;
        public static final int ic_icon_foreground = 0x7f0f0001;
        public static final int ic_icon_round = 0x7f0f0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int lets_encrypt_e1 = 0x7f110000;
        public static final int lets_encrypt_r3 = 0x7f110001;
        public static final int loading = 0x7f110002;

        private raw() {
        }
    }

    public static final class string {
        public static final int _cancel = 0x7f120000;
        public static final int _continue = 0x7f120001;
        public static final int ai_chat = 0x7f12001d;
        public static final int app_name = 0x7f12001f;
        public static final int billing_disconnected = 0x7f120021;
        public static final int billing_unavailable = 0x7f120022;
        public static final int cancel_anytime = 0x7f120029;
        public static final int chat_with_ai = 0x7f12002d;
        public static final int choose_action = 0x7f12002e;
        public static final int clipboard_message = 0x7f120030;
        public static final int close = 0x7f120031;
        public static final int connection_error_message = 0x7f120032;
        public static final int delete = 0x7f120033;
        public static final int discount_format = 0x7f120034;
        public static final int explore_topics = 0x7f120037;
        public static final int feature_ads_limit_desc = 0x7f12003b;
        public static final int feature_ads_limit_title = 0x7f12003c;
        public static final int feature_gpt_desc = 0x7f12003d;
        public static final int feature_gpt_title = 0x7f12003e;
        public static final int feature_no_limit_desc = 0x7f12003f;
        public static final int feature_no_limit_title = 0x7f120040;
        public static final int feature_word_limit_desc = 0x7f120041;
        public static final int feature_word_limit_title = 0x7f120042;
        public static final int hello = 0x7f120043;
        public static final int hint_message_box = 0x7f120045;
        public static final int home_title = 0x7f120046;
        public static final int how_can_i_help_you_today = 0x7f120047;
        public static final int letsgo = 0x7f12004a;
        public static final int like_us_rate_us = 0x7f12004b;
        public static final int limit_message = 0x7f12004c;
        public static final int me = 0x7f120072;
        public static final int my_history = 0x7f1200b1;
        public static final int next = 0x7f1200b2;
        public static final int online_limited = 0x7f1200b3;
        public static final int online_premium = 0x7f1200b4;
        public static final int oops = 0x7f1200b5;
        public static final int payment_unreachable = 0x7f1200bb;
        public static final int privacy = 0x7f1200bc;
        public static final int privacy_policy = 0x7f1200bd;
        public static final int purchase_canceled = 0x7f1200be;
        public static final int purchase_not_found = 0x7f1200bf;
        public static final int receive_chatgpt_gift_message = 0x7f1200c0;
        public static final int receive_chatgpt_gift_subtitle = 0x7f1200c1;
        public static final int restore = 0x7f1200c2;
        public static final int restore_purchases = 0x7f1200c3;
        public static final int retry = 0x7f1200c4;
        public static final int see_your_recent_conversation = 0x7f1200c9;
        public static final int select_package_error = 0x7f1200ca;
        public static final int send_us_feedback = 0x7f1200cb;
        public static final int settings = 0x7f1200cc;
        public static final int share_body_format = 0x7f1200cd;
        public static final int share_using = 0x7f1200ce;
        public static final int share_with_friends = 0x7f1200cf;
        public static final int subscription_default_price_format = 0x7f1200d3;
        public static final int subscription_trial_price_format = 0x7f1200d4;
        public static final int tab_home = 0x7f1200d5;
        public static final int tab_prompts = 0x7f1200d6;
        public static final int terms = 0x7f1200d7;
        public static final int terms_of_service = 0x7f1200d8;
        public static final int the_user_already_owns_this_item = 0x7f1200d9;
        public static final int trending_prompts = 0x7f1200da;
        public static final int try_for_free = 0x7f1200db;
        public static final int unlock_unlimited_access = 0x7f1200dc;
        public static final int update_now = 0x7f1200dd;
        public static final int upgrade = 0x7f1200de;
        public static final int use_this_prompt = 0x7f1200df;
        public static final int week = 0x7f1200e0;
        public static final int week_format = 0x7f1200e1;
        public static final int year = 0x7f1200e2;
        public static final int year_format = 0x7f1200e3;

        private string() {
        }
    }

    public static final class style {
        public static final int Button = 0x7f130119;
        public static final int NewDialog = 0x7f130131;
        public static final int SheetDialog = 0x7f13018c;
        public static final int TabStyle = 0x7f13018d;
        public static final int Theme_Main = 0x7f130222;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 0x7f150000;
        public static final int data_extraction_rules = 0x7f150001;
        public static final int network_security_config = 0x7f150002;

        private xml() {
        }
    }
}
