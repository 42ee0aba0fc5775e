package com.garritia.schoolconnect;

public final class R {

    private R() {}

    public static final class anim {

        public static int activity_close_translate_rigth_left = 0x7f04000c;

        public static int activity_open_translate = 0x7f04000d;

        public static int anim_in = 0x7f04000e;

        public static int anim_out = 0x7f04000f;

        public static int push_down_in = 0x7f04002d;

        public static int push_down_out = 0x7f04002e;

        public static int push_up_in = 0x7f04002f;

        public static int push_up_out = 0x7f040030;

        public static int slide_in_left = 0x7f040031;

        public static int slide_in_right = 0x7f040032;

        public static int slide_out_left = 0x7f040035;

        public static int slide_out_right = 0x7f040036;

        private anim() {}
    }

    public static final class array {

        public static int chatmain = 0x7f030000;

        public static int filter = 0x7f030001;

        public static int tab_camera = 0x7f030002;

        public static int tab_gallery = 0x7f030003;

        public static int tab_titles = 0x7f030004;

        private array() {}
    }

    public static final class attr {

        public static int alwaysShowHint = 0x7f010033;

        public static int animAlphaStart = 0x7f010035;

        public static int animDuration = 0x7f010036;

        public static int collapseDrawable = 0x7f0100f0;

        public static int colorPrimary = 0x7f010114;

        public static int emptyImg = 0x7f010198;

        public static int emptyText = 0x7f010199;

        public static int enabled = 0x7f01019b;

        public static int endIcon = 0x7f01019c;

        public static int errorColor = 0x7f0101a6;

        public static int expandDrawable = 0x7f0101af;

        public static int hasClearButton = 0x7f010216;

        public static int hasFocus = 0x7f010218;

        public static int helperText = 0x7f01021b;

        public static int helperTextColor = 0x7f01021c;

        public static int hintText = 0x7f010227;

        public static int iconSignifier = 0x7f010234;

        public static int isBold = 0x7f01024c;

        public static int isResponsiveIconColor = 0x7f010250;

        public static int labelText = 0x7f010274;

        public static int manualValidateError = 0x7f0102df;

        public static int maxCharacters = 0x7f01030e;

        public static int maxCollapsedLines = 0x7f01030f;

        public static int minCharacters = 0x7f010353;

        public static int panelBackgroundColor = 0x7f0103a0;

        public static int prefix = 0x7f0103bb;

        public static int prefixTextColor = 0x7f0103be;

        public static int primaryColor = 0x7f0103c1;

        public static int secondaryColor = 0x7f0103ec;

        public static int suffix = 0x7f010436;

        public static int suffixTextColor = 0x7f010439;

        public static int tintColor = 0x7f0104b6;

        public static int useDenseSpacing = 0x7f0104f3;

        private attr() {}
    }

    public static final class color {

        public static int A400red = 0x7f060000;

        public static int appDarkGrayColor = 0x7f06001e;

        public static int appGrayColor = 0x7f06001f;

        public static int appLightGrayColor = 0x7f060020;

        public static int appNavyColor = 0x7f060021;

        public static int appRedColor = 0x7f060022;

        public static int appVeryLightGrayColor = 0x7f060023;

        public static int black = 0x7f060029;

        public static int blackLight4 = 0x7f06002a;

        public static int black_20 = 0x7f06002b;

        public static int black_30 = 0x7f06002c;

        public static int black_54 = 0x7f06002d;

        public static int black_87 = 0x7f06002e;

        public static int bluse_shade1 = 0x7f06002f;

        public static int colorAccent = 0x7f06003f;

        public static int colorError = 0x7f060040;

        public static int colorGreen = 0x7f060041;

        public static int colorInfo = 0x7f060042;

        public static int colorLime = 0x7f060043;

        public static int colorLimeTeacherApp = 0x7f060044;

        public static int colorPrimary = 0x7f060045;

        public static int colorPrimaryDark = 0x7f060046;

        public static int colorSuccess = 0x7f060047;

        public static int colorWarning = 0x7f060048;

        public static int custom_bg_grey = 0x7f060054;

        public static int custom_main = 0x7f060055;

        public static int custom_main_dark = 0x7f060056;

        public static int custom_txt_darkgray = 0x7f060057;

        public static int custom_txt_midiumgray = 0x7f060058;

        public static int custom_txt_whitegray = 0x7f060059;

        public static int darkColor = 0x7f06005a;

        public static int darkGreen = 0x7f06005b;

        public static int darkgrey = 0x7f06005c;

        public static int edittext_blue = 0x7f060087;

        public static int grey = 0x7f06008d;

        public static int grey1 = 0x7f06008e;

        public static int greyColor = 0x7f06008f;

        public static int grey_blusih = 0x7f060090;

        public static int lightgrey = 0x7f060093;

        public static int navy = 0x7f060274;

        public static int per06black = 0x7f060277;

        public static int per10white = 0x7f060278;

        public static int per42black = 0x7f060279;

        public static int per50white = 0x7f06027a;

        public static int per54black = 0x7f06027b;

        public static int per70white = 0x7f06027c;

        public static int redColor = 0x7f060286;

        public static int selectedFooter = 0x7f06028f;

        public static int white = 0x7f06029e;

        public static int whiteColor = 0x7f06029f;

        public static int whiteDark8 = 0x7f0602a0;

        private color() {}
    }

    public static final class dimen {

        public static int activity_horizontal_margin = 0x7f070052;

        public static int activity_vertical_margin = 0x7f070053;

        public static int bottom_line_height = 0x7f070055;

        public static int bottom_marginTop = 0x7f070056;

        public static int clear_button_min_height = 0x7f07005a;

        public static int clear_button_min_width = 0x7f07005b;

        public static int corner_radius = 0x7f070064;

        public static int counter_text_size = 0x7f070065;

        public static int custom_profile_image = 0x7f070066;

        public static int custom_profile_padding = 0x7f070067;

        public static int default_text_size = 0x7f07006a;

        public static int dense_bottom_marginTop = 0x7f07006b;

        public static int dense_clear_button_min_height = 0x7f07006c;

        public static int dense_clear_button_min_width = 0x7f07006d;

        public static int dense_editTextLayout_padding_top = 0x7f07006e;

        public static int dense_edittext_text_size = 0x7f07006f;

        public static int dense_end_icon_min_height = 0x7f070070;

        public static int dense_end_icon_min_width = 0x7f070071;

        public static int dense_label_idle_margin_top = 0x7f070072;

        public static int editTextLayout_padding_bottom = 0x7f0700a5;

        public static int editTextLayout_padding_top = 0x7f0700a6;

        public static int edittext_text_size = 0x7f0700a7;

        public static int end_icon_min_height = 0x7f0700aa;

        public static int end_icon_min_width = 0x7f0700ab;

        public static int google_map_height = 0x7f0700bb;

        public static int height_0 = 0x7f0700bc;

        public static int height_1 = 0x7f0700bd;

        public static int height_100 = 0x7f0700be;

        public static int height_105 = 0x7f0700bf;

        public static int height_120 = 0x7f0700c0;

        public static int height_140 = 0x7f0700c1;

        public static int height_15 = 0x7f0700c2;

        public static int height_150 = 0x7f0700c3;

        public static int height_180 = 0x7f0700c4;

        public static int height_1_px = 0x7f0700c5;

        public static int height_2 = 0x7f0700c6;

        public static int height_20 = 0x7f0700c7;

        public static int height_200 = 0x7f0700c8;

        public static int height_250 = 0x7f0700c9;

        public static int height_270 = 0x7f0700ca;

        public static int height_2_px = 0x7f0700cb;

        public static int height_30 = 0x7f0700cc;

        public static int height_300 = 0x7f0700cd;

        public static int height_350 = 0x7f0700ce;

        public static int height_4 = 0x7f0700cf;

        public static int height_40 = 0x7f0700d0;

        public static int height_5 = 0x7f0700d1;

        public static int height_50 = 0x7f0700d2;

        public static int height_56 = 0x7f0700d3;

        public static int helper_marginEnd = 0x7f0700d4;

        public static int helper_text_size = 0x7f0700d5;

        public static int icon_signifier_height = 0x7f0700dd;

        public static int icon_signifier_marginEnd = 0x7f0700de;

        public static int icon_signifier_marginTop = 0x7f0700df;

        public static int icon_signifier_width = 0x7f0700e0;

        public static int label_active_margin_top = 0x7f0700e4;

        public static int label_idle_margin_top = 0x7f0700e5;

        public static int label_space_height = 0x7f0700e6;

        public static int label_text_size = 0x7f0700e7;

        public static int margin_10 = 0x7f070188;

        public static int margin_13 = 0x7f070189;

        public static int margin_15 = 0x7f07018a;

        public static int margin_2 = 0x7f07018b;

        public static int margin_20 = 0x7f07018c;

        public static int margin_23 = 0x7f07018d;

        public static int margin_25 = 0x7f07018e;

        public static int margin_30 = 0x7f07018f;

        public static int margin_40 = 0x7f070190;

        public static int margin_5 = 0x7f070191;

        public static int margin_70 = 0x7f070192;

        public static int padding_0 = 0x7f0702ad;

        public static int padding_1 = 0x7f0702ae;

        public static int padding_10 = 0x7f0702af;

        public static int padding_12 = 0x7f0702b0;

        public static int padding_15 = 0x7f0702b1;

        public static int padding_16 = 0x7f0702b2;

        public static int padding_2 = 0x7f0702b3;

        public static int padding_20 = 0x7f0702b4;

        public static int padding_22 = 0x7f0702b5;

        public static int padding_25 = 0x7f0702b6;

        public static int padding_3 = 0x7f0702b7;

        public static int padding_30 = 0x7f0702b8;

        public static int padding_40 = 0x7f0702b9;

        public static int padding_5 = 0x7f0702ba;

        public static int padding_6 = 0x7f0702bb;

        public static int padding_7 = 0x7f0702bc;

        public static int padding_8 = 0x7f0702bd;

        public static int progress_bar_size = 0x7f0702be;

        public static int small_margin = 0x7f0702bf;

        public static int ted_picker_camera_height = 0x7f0702c0;

        public static int ted_picker_fab_elevation = 0x7f0702c1;

        public static int ted_picker_fab_press_translation_z = 0x7f0702c2;

        public static int ted_picker_fab_size = 0x7f0702c3;

        public static int ted_picker_selected_image_height = 0x7f0702c4;

        public static int text_size_10 = 0x7f0702d2;

        public static int text_size_11 = 0x7f0702d3;

        public static int text_size_12 = 0x7f0702d4;

        public static int text_size_13 = 0x7f0702d5;

        public static int text_size_14 = 0x7f0702d6;

        public static int text_size_15 = 0x7f0702d7;

        public static int text_size_16 = 0x7f0702d8;

        public static int text_size_17 = 0x7f0702d9;

        public static int text_size_18 = 0x7f0702da;

        public static int text_size_20 = 0x7f0702db;

        public static int text_size_22 = 0x7f0702dc;

        public static int text_size_24 = 0x7f0702dd;

        public static int text_size_25 = 0x7f0702de;

        public static int text_size_32 = 0x7f0702df;

        public static int text_size_42 = 0x7f0702e0;

        public static int text_size_80 = 0x7f0702e1;

        public static int text_size_9 = 0x7f0702e2;

        public static int text_size_medium = 0x7f0702e3;

        public static int text_size_small = 0x7f0702e4;

        public static int ui_group_top_margin = 0x7f0702ed;

        public static int upper_panel_paddingBottom = 0x7f0702ee;

        public static int upper_panel_paddingEnd = 0x7f0702ef;

        public static int upper_panel_paddingEnd_small = 0x7f0702f0;

        public static int upper_panel_paddingStart = 0x7f0702f1;

        private dimen() {}
    }

    public static final class drawable {

        public static int all_cell = 0x7f080056;

        public static int arc = 0x7f080057;

        public static int archive = 0x7f080058;

        public static int arrow = 0x7f080059;

        public static int arrow_up = 0x7f08005a;

        public static int attachment_image = 0x7f08005b;

        public static int audio = 0x7f08005c;

        public static int back_image = 0x7f08005f;

        public static int badge = 0x7f080060;

        public static int bg = 0x7f080061;

        public static int blue_gradient = 0x7f080062;

        public static int btn_bg = 0x7f080063;

        public static int chat = 0x7f08006c;

        public static int custom_toast_error_background = 0x7f080080;

        public static int custom_toast_info_background = 0x7f080081;

        public static int custom_toast_success_background = 0x7f080082;

        public static int custom_toast_warn_background = 0x7f080083;

        public static int doc = 0x7f080089;

        public static int download = 0x7f08008a;

        public static int dprofile = 0x7f08008b;

        public static int edit_textcorner = 0x7f08008c;

        public static int epathsala_logo = 0x7f08008d;

        public static int event_view = 0x7f08008e;

        public static int excel = 0x7f08008f;

        public static int female = 0x7f080098;

        public static int gallery_photo_foreground = 0x7f08009a;

        public static int gallery_photo_selected = 0x7f08009b;

        public static int ic_add_child = 0x7f08009e;

        public static int ic_add_child_new = 0x7f08009f;

        public static int ic_attendance = 0x7f0800a0;

        public static int ic_back_button = 0x7f0800a1;

        public static int ic_cancel = 0x7f0800a3;

        public static int ic_check_circle_white_24dp = 0x7f0800a4;

        public static int ic_circular = 0x7f0800a5;

        public static int ic_clear = 0x7f0800a6;

        public static int ic_close_all = 0x7f0800a8;

        public static int ic_contact_us = 0x7f0800a9;

        public static int ic_copy = 0x7f0800aa;

        public static int ic_download = 0x7f0800ac;

        public static int ic_error_white_24dp = 0x7f0800ad;

        public static int ic_event_cal = 0x7f0800ae;

        public static int ic_filter = 0x7f0800af;

        public static int ic_info_white_24dp = 0x7f0800b0;

        public static int ic_launcher_background = 0x7f0800b2;

        public static int ic_launcher_foreground = 0x7f0800b3;

        public static int ic_left_arrow = 0x7f0800b4;

        public static int ic_logout = 0x7f0800b5;

        public static int ic_logout_new = 0x7f0800b6;

        public static int ic_more = 0x7f0800ba;

        public static int ic_next_button = 0x7f0800bf;

        public static int ic_pay_fees = 0x7f0800c0;

        public static int ic_personal_info = 0x7f0800c1;

        public static int ic_play = 0x7f0800c2;

        public static int ic_profile = 0x7f0800c4;

        public static int ic_progress_report = 0x7f0800c5;

        public static int ic_refresh = 0x7f0800c6;

        public static int ic_right_arrow = 0x7f0800c7;

        public static int ic_send = 0x7f0800ca;

        public static int ic_transport = 0x7f0800cb;

        public static int ic_video_call = 0x7f0800cc;

        public static int ic_warning_white_24dp = 0x7f0800cd;

        public static int icc_acedemics = 0x7f0800ce;

        public static int icc_alert = 0x7f0800cf;

        public static int icc_assignment = 0x7f0800d0;

        public static int icc_attendance = 0x7f0800d1;

        public static int icc_camera = 0x7f0800d2;

        public static int icc_chat = 0x7f0800d3;

        public static int icc_contact = 0x7f0800d4;

        public static int icc_document = 0x7f0800d5;

        public static int icc_events = 0x7f0800d6;

        public static int icc_fees = 0x7f0800d7;

        public static int icc_gallery = 0x7f0800d8;

        public static int icc_photos = 0x7f0800d9;

        public static int icc_website = 0x7f0800da;

        public static int icon = 0x7f0800db;

        public static int icon_for_lecture = 0x7f0800e5;

        public static int img = 0x7f0800eb;

        public static int img_cl = 0x7f0800ec;

        public static int left_gradient = 0x7f0800ed;

        public static int loader = 0x7f0800ee;

        public static int male = 0x7f0800f7;

        public static int marker = 0x7f0800f8;

        public static int navy_btn = 0x7f08011a;

        public static int new_alert_icon = 0x7f08011b;

        public static int new_all_icon = 0x7f08011c;

        public static int new_circular_icon = 0x7f08011d;

        public static int new_gallery_icon = 0x7f08011e;

        public static int new_homework_icon = 0x7f08011f;

        public static int newbg = 0x7f080120;

        public static int pdf = 0x7f08012d;

        public static int ppt = 0x7f08012e;

        public static int red_btn = 0x7f08012f;

        public static int right_gradient = 0x7f080130;

        public static int splash = 0x7f080131;

        public static int splash_icon = 0x7f080132;

        public static int square_black = 0x7f080133;

        public static int square_blue = 0x7f080134;

        public static int state_disabled = 0x7f080135;

        public static int state_highlight = 0x7f080136;

        public static int state_normal = 0x7f080137;

        public static int tab_item_selector = 0x7f080139;

        public static int txt_textcorner = 0x7f08013f;

        public static int web = 0x7f080140;

        public static int without_bg_female = 0x7f080142;

        public static int without_bg_male = 0x7f080143;

        private drawable() {}
    }

    public static final class id {

        public static int action_btn_contianer = 0x7f09003a;

        public static int action_done = 0x7f09003e;

        public static int amount = 0x7f090051;

        public static int appBar = 0x7f090056;

        public static int bg_bottom_line = 0x7f090064;

        public static int bg_cover = 0x7f090065;

        public static int bottom_sheet = 0x7f090069;

        public static int bottom_sheet_tile = 0x7f09006a;

        public static int btnCancel = 0x7f09006f;

        public static int btnEdit = 0x7f090070;

        public static int btnOk = 0x7f090071;

        public static int btnRemove = 0x7f090072;

        public static int btnRotate = 0x7f090073;

        public static int btnSave = 0x7f090074;

        public static int btnSelectImage = 0x7f090075;

        public static int btn_take_picture = 0x7f090076;

        public static int cameraView = 0x7f09007a;

        public static int card_view = 0x7f09007c;

        public static int contacttext = 0x7f090098;

        public static int container = 0x7f090099;

        public static int contentFrame = 0x7f09009b;

        public static int copy_text = 0x7f0900a0;

        public static int download_url = 0x7f0900bd;

        public static int drawingView = 0x7f0900c6;

        public static int epathLogo = 0x7f0900d8;

        public static int etMessage = 0x7f0900d9;

        public static int etMobile = 0x7f0900da;

        public static int etPassword = 0x7f0900db;

        public static int etPasswordLayout = 0x7f0900dc;

        public static int etSchoolCode = 0x7f0900dd;

        public static int etSubject = 0x7f0900de;

        public static int etUserID = 0x7f0900df;

        public static int exo_player_view = 0x7f0900ea;

        public static int expand_collapse = 0x7f0900f2;

        public static int expandableLayout = 0x7f0900f3;

        public static int expandable_text = 0x7f0900f4;

        public static int fabChat = 0x7f0900f6;

        public static int fabNewChat = 0x7f0900f7;

        public static int floatingActionMenu = 0x7f09010d;

        public static int gallery_grid = 0x7f090114;

        public static int glide_tag = 0x7f090118;

        public static int gridLayout = 0x7f09011c;

        public static int heading_tag = 0x7f090122;

        public static int horizontalScrollView = 0x7f090128;

        public static int icSend = 0x7f09012b;

        public static int icon = 0x7f09012c;

        public static int img = 0x7f090133;

        public static int imgArchive = 0x7f090134;

        public static int imgArrow = 0x7f090135;

        public static int imgAvtar = 0x7f090136;

        public static int imgChildImage = 0x7f090137;

        public static int imgClose = 0x7f090138;

        public static int imgCopy = 0x7f090139;

        public static int imgDownload = 0x7f09013a;

        public static int imgIcon = 0x7f09013b;

        public static int imgImage = 0x7f09013c;

        public static int imgLoader = 0x7f09013d;

        public static int imgMore = 0x7f09013e;

        public static int imgPlayIcon = 0x7f09013f;

        public static int imgProfile = 0x7f090140;

        public static int imgProfilePic = 0x7f090141;

        public static int imgRemove = 0x7f090142;

        public static int imgSchoolLogo = 0x7f090143;

        public static int imgSplash = 0x7f090144;

        public static int imgThumb = 0x7f090145;

        public static int include = 0x7f090147;

        public static int isNew = 0x7f09014c;

        public static int itemPos = 0x7f09014e;

        public static int iv_close = 0x7f090150;

        public static int iv_next = 0x7f090151;

        public static int iv_previous = 0x7f090153;

        public static int lblCurrentDue = 0x7f090158;

        public static int lblSelectAcademicYear = 0x7f090159;

        public static int lblTotalDue = 0x7f09015a;

        public static int li = 0x7f09015e;

        public static int liBottom = 0x7f09015f;

        public static int liCamera = 0x7f090160;

        public static int liChangePicture = 0x7f090161;

        public static int liCurr = 0x7f090162;

        public static int liDiscount = 0x7f090163;

        public static int liDocuments = 0x7f090164;

        public static int liFile = 0x7f090165;

        public static int liFilter = 0x7f090166;

        public static int liFilterALL = 0x7f090167;

        public static int liFilterAlert = 0x7f090168;

        public static int liFilterAssignment = 0x7f090169;

        public static int liFilterCircular = 0x7f09016a;

        public static int liFilterMoments = 0x7f09016b;

        public static int liGallery = 0x7f09016c;

        public static int liMain = 0x7f09016d;

        public static int liMoreAboutChild = 0x7f09016e;

        public static int liToolbar = 0x7f09016f;

        public static int liTop = 0x7f090170;

        public static int liTotal = 0x7f090171;

        public static int liTotalAmount = 0x7f090172;

        public static int line = 0x7f090174;

        public static int linearAttch = 0x7f090178;

        public static int linearTop = 0x7f090179;

        public static int ll_blank_space = 0x7f09017e;

        public static int ll_dates = 0x7f09017f;

        public static int ll_events = 0x7f090180;

        public static int ll_header_views = 0x7f090181;

        public static int ll_hours = 0x7f090182;

        public static int ll_lower_part = 0x7f090183;

        public static int ll_month_events = 0x7f090184;

        public static int ll_month_view_below_events = 0x7f090185;

        public static int ll_parrent = 0x7f090186;

        public static int ll_sub_parrent = 0x7f090187;

        public static int ll_upper_part = 0x7f090188;

        public static int ll_week_date = 0x7f090189;

        public static int ll_week_day_layout = 0x7f09018a;

        public static int loading = 0x7f09018b;

        public static int mainFrameContainer = 0x7f09018c;

        public static int mainLinear = 0x7f09018d;

        public static int mainListView = 0x7f09018e;

        public static int mainLogo = 0x7f09018f;

        public static int mainRelative = 0x7f090190;

        public static int map = 0x7f090191;

        public static int menu = 0x7f0901bc;

        public static int myCalendar = 0x7f0901df;

        public static int mygrid = 0x7f0901e0;

        public static int mygrid2 = 0x7f0901e1;

        public static int nestedScroll = 0x7f0901ea;

        public static int pager = 0x7f0901ff;

        public static int parentLayout = 0x7f090202;

        public static int previewImage = 0x7f09020e;

        public static int progressBar = 0x7f09020f;

        public static int rc_selected_photos = 0x7f090215;

        public static int recyclerView = 0x7f090218;

        public static int recyclerView_dates = 0x7f090219;

        public static int recyclerView_hours = 0x7f09021a;

        public static int recyclerView_month_view_below_events = 0x7f09021b;

        public static int recyclerView_show_events = 0x7f09021c;

        public static int rlBottom = 0x7f090223;

        public static int rlCloseChat = 0x7f090224;

        public static int rlMain = 0x7f090225;

        public static int rlProgress = 0x7f090226;

        public static int root = 0x7f090227;

        public static int row1 = 0x7f090229;

        public static int row2 = 0x7f09022a;

        public static int rvChatHistory = 0x7f09022c;

        public static int rvExamList = 0x7f09022d;

        public static int selected_photo = 0x7f090246;

        public static int selected_photos_empty = 0x7f090247;

        public static int shadowView = 0x7f090249;

        public static int shouldPay = 0x7f09024d;

        public static int spMain = 0x7f09025a;

        public static int spSubjectTeacher = 0x7f09025b;

        public static int spYear = 0x7f09025c;

        public static int swipeRefreshLayout = 0x7f090275;

        public static int tab_icon = 0x7f090277;

        public static int tab_layout = 0x7f090278;

        public static int tab_title = 0x7f090279;

        public static int text = 0x7f09028d;

        public static int text_field_boxes_bottom = 0x7f090294;

        public static int text_field_boxes_clear_button = 0x7f090295;

        public static int text_field_boxes_counter = 0x7f090296;

        public static int text_field_boxes_editTextLayout = 0x7f090297;

        public static int text_field_boxes_end_icon_button = 0x7f090298;

        public static int text_field_boxes_helper = 0x7f090299;

        public static int text_field_boxes_imageView = 0x7f09029a;

        public static int text_field_boxes_input_layout = 0x7f09029b;

        public static int text_field_boxes_label = 0x7f09029c;

        public static int text_field_boxes_label_space = 0x7f09029d;

        public static int text_field_boxes_label_space_below = 0x7f09029e;

        public static int text_field_boxes_panel = 0x7f09029f;

        public static int text_field_boxes_right_shell = 0x7f0902a0;

        public static int text_field_boxes_upper_panel = 0x7f0902a1;

        public static int thumbnail_image = 0x7f0902ac;

        public static int toolbar = 0x7f0902b2;

        public static int topBar = 0x7f0902b4;

        public static int tvLabel = 0x7f0902c0;

        public static int tvValue = 0x7f0902c1;

        public static int tv_event_date = 0x7f0902c2;

        public static int tv_event_name = 0x7f0902c3;

        public static int tv_event_simbol = 0x7f0902c4;

        public static int tv_event_time = 0x7f0902c5;

        public static int tv_fri = 0x7f0902c6;

        public static int tv_hour = 0x7f0902c7;

        public static int tv_mon = 0x7f0902c8;

        public static int tv_month_date = 0x7f0902c9;

        public static int tv_month_year = 0x7f0902ca;

        public static int tv_sat = 0x7f0902cb;

        public static int tv_selected_title = 0x7f0902cc;

        public static int tv_sun = 0x7f0902cd;

        public static int tv_thu = 0x7f0902ce;

        public static int tv_tue = 0x7f0902cf;

        public static int tv_wed = 0x7f0902d0;

        public static int tv_week_date = 0x7f0902d1;

        public static int txClassDiv = 0x7f0902d2;

        public static int txDate = 0x7f0902d3;

        public static int txtAccpet = 0x7f0902d4;

        public static int txtAmount = 0x7f0902d5;

        public static int txtAttachment = 0x7f0902d6;

        public static int txtAuthorName = 0x7f0902d7;

        public static int txtBusNo = 0x7f0902d8;

        public static int txtButtonRefresh = 0x7f0902d9;

        public static int txtChatClosed = 0x7f0902da;

        public static int txtClassName = 0x7f0902db;

        public static int txtClose = 0x7f0902dc;

        public static int txtContactUs = 0x7f0902dd;

        public static int txtCurrentDue = 0x7f0902de;

        public static int txtCurrentDuePayNow = 0x7f0902df;

        public static int txtCurrentDueValue = 0x7f0902e0;

        public static int txtDate = 0x7f0902e1;

        public static int txtDesc = 0x7f0902e2;

        public static int txtDownload = 0x7f0902e3;

        public static int txtDownloadALL = 0x7f0902e4;

        public static int txtDriverName = 0x7f0902e5;

        public static int txtDriverNumber = 0x7f0902e6;

        public static int txtExamName = 0x7f0902e7;

        public static int txtFeesYear = 0x7f0902e8;

        public static int txtFileName = 0x7f0902e9;

        public static int txtForgotPassword = 0x7f0902ea;

        public static int txtHeading = 0x7f0902eb;

        public static int txtImageSize = 0x7f0902ec;

        public static int txtLabel = 0x7f0902ed;

        public static int txtLabelTop = 0x7f0902ee;

        public static int txtLoadMore = 0x7f0902ef;

        public static int txtLogin = 0x7f0902f0;

        public static int txtMessage = 0x7f0902f1;

        public static int txtMoreAboutChild = 0x7f0902f2;

        public static int txtMsgDate = 0x7f0902f3;

        public static int txtMsgTitle = 0x7f0902f4;

        public static int txtNewTag = 0x7f0902f5;

        public static int txtNext = 0x7f0902f6;

        public static int txtNoData = 0x7f0902f7;

        public static int txtNoDataFound = 0x7f0902f8;

        public static int txtOK = 0x7f0902f9;

        public static int txtPayNow = 0x7f0902fa;

        public static int txtPrevious = 0x7f0902fb;

        public static int txtReceipts = 0x7f0902fc;

        public static int txtReject = 0x7f0902fd;

        public static int txtRfid = 0x7f0902fe;

        public static int txtRole = 0x7f0902ff;

        public static int txtSchoolCode = 0x7f090300;

        public static int txtSchoolName = 0x7f090301;

        public static int txtShare = 0x7f090302;

        public static int txtSubject = 0x7f090303;

        public static int txtSubmissionDate = 0x7f090304;

        public static int txtSubmit = 0x7f090305;

        public static int txtSubmitClassWork = 0x7f090306;

        public static int txtTeacherName = 0x7f090307;

        public static int txtTeacherTitle = 0x7f090308;

        public static int txtTitle = 0x7f090309;

        public static int txtTitleAppBar = 0x7f09030a;

        public static int txtTop = 0x7f09030b;

        public static int txtTotalAmount = 0x7f09030c;

        public static int txtTotalDiscount = 0x7f09030d;

        public static int txtTotalDue = 0x7f09030e;

        public static int txtTotalDuePayNow = 0x7f09030f;

        public static int txtTotalDueValue = 0x7f090310;

        public static int txtType = 0x7f090311;

        public static int txtValue = 0x7f090312;

        public static int txtView = 0x7f090313;

        public static int txtViewFiles = 0x7f090314;

        public static int txtViewMore = 0x7f090315;

        public static int txtViewOnline = 0x7f090316;

        public static int txtfeesDate = 0x7f090317;

        public static int txtfeesYear = 0x7f090318;

        public static int txtreceiptNo = 0x7f090319;

        public static int txtreload = 0x7f09031a;

        public static int type = 0x7f09031b;

        public static int vShutter = 0x7f090322;

        public static int v_divider = 0x7f090323;

        public static int viewLine = 0x7f090327;

        public static int view_pager = 0x7f09032a;

        public static int view_root = 0x7f09032b;

        public static int view_selected_photos_container = 0x7f09032c;

        public static int viewpager = 0x7f090332;

        public static int webview = 0x7f090335;

        private id() {}
    }

    public static final class integer {

        public static int box_width = 0x7f0a0004;

        public static int box_width_margin = 0x7f0a0005;

        private integer() {}
    }

    public static final class layout {

        public static int activity_attendance = 0x7f0c001c;

        public static int activity_chat = 0x7f0c001d;

        public static int activity_chat_detail = 0x7f0c001e;

        public static int activity_chat_history = 0x7f0c001f;

        public static int activity_contactus = 0x7f0c0020;

        public static int activity_detailed = 0x7f0c0021;

        public static int activity_edit_profile = 0x7f0c0022;

        public static int activity_event = 0x7f0c0023;

        public static int activity_fees = 0x7f0c0024;

        public static int activity_fees_webview = 0x7f0c0025;

        public static int activity_forgot_password = 0x7f0c0027;

        public static int activity_fragments = 0x7f0c0028;

        public static int activity_home = 0x7f0c0029;

        public static int activity_image_slider = 0x7f0c002a;

        public static int activity_image_viewer = 0x7f0c002b;

        public static int activity_login = 0x7f0c002c;

        public static int activity_pdf_view = 0x7f0c002e;

        public static int activity_performance = 0x7f0c002f;

        public static int activity_profile = 0x7f0c0030;

        public static int activity_receipts = 0x7f0c0031;

        public static int activity_reportcard = 0x7f0c0032;

        public static int activity_splash = 0x7f0c0033;

        public static int activity_submit_class_work = 0x7f0c0034;

        public static int activity_transport = 0x7f0c0035;

        public static int activity_video_player = 0x7f0c0036;

        public static int activity_webview = 0x7f0c0037;

        public static int app_bar = 0x7f0c0038;

        public static int attachment_image = 0x7f0c0039;

        public static int attachment_pdf = 0x7f0c003a;

        public static int attachment_pdf_vs = 0x7f0c003b;

        public static int attachment_video = 0x7f0c003c;

        public static int bottom_sheet = 0x7f0c003d;

        public static int bottom_sheet_grid_item = 0x7f0c003e;

        public static int cell_balance_heading = 0x7f0c003f;

        public static int cell_blank = 0x7f0c0040;

        public static int cell_heading3 = 0x7f0c0041;

        public static int cell_heading4 = 0x7f0c0042;

        public static int cell_receipts = 0x7f0c0043;

        public static int custom_dialog = 0x7f0c0044;

        public static int custom_spinner = 0x7f0c0045;

        public static int custom_toast_container = 0x7f0c0046;

        public static int day_week_event = 0x7f0c0047;

        public static int dialog_image_preview = 0x7f0c0057;

        public static int filter_grid_item = 0x7f0c005a;

        public static int fragment_home = 0x7f0c005c;

        public static int image_slider_item = 0x7f0c0060;

        public static int item_alert = 0x7f0c0061;

        public static int item_chat_detail = 0x7f0c0062;

        public static int item_chat_detail_right = 0x7f0c0063;

        public static int item_chat_list = 0x7f0c0064;

        public static int item_circular_view = 0x7f0c0065;

        public static int item_field = 0x7f0c0067;

        public static int item_lecture_view = 0x7f0c0069;

        public static int item_moments = 0x7f0c006a;

        public static int item_performance_card = 0x7f0c006b;

        public static int item_submit_classwork_document = 0x7f0c006d;

        public static int loadmore_footer = 0x7f0c006e;

        public static int my_dynamic_calendar = 0x7f0c00ab;

        public static int picker_activity_main_pp = 0x7f0c00b2;

        public static int picker_fragment_camera_cwac = 0x7f0c00b3;

        public static int picker_fragment_gallery = 0x7f0c00b4;

        public static int picker_grid_item_gallery_thumbnail = 0x7f0c00b5;

        public static int picker_list_item_selected_thumbnail = 0x7f0c00b6;

        public static int picker_tab_view_text = 0x7f0c00b7;

        public static int report_card_item = 0x7f0c00b8;

        public static int row_date = 0x7f0c00b9;

        public static int row_day_view_show_events = 0x7f0c00ba;

        public static int row_event = 0x7f0c00bb;

        public static int row_hour = 0x7f0c00bc;

        public static int row_week_view_show_events = 0x7f0c00bd;

        public static int tab_layout = 0x7f0c00c2;

        public static int tc_dialog = 0x7f0c00c3;

        public static int text_field_boxes_layout = 0x7f0c00cf;

        private layout() {}
    }

    public static final class menu {

        public static int menu_confirm = 0x7f0d0002;

        private menu() {}
    }

    public static final class mipmap {

        public static int ic_launcher = 0x7f0e0000;

        public static int ic_launcher_background = 0x7f0e0001;

        public static int ic_launcher_foreground = 0x7f0e0002;

        public static int ic_launcher_monochrome = 0x7f0e0003;

        public static int ic_launcher_round = 0x7f0e0004;

        public static int ic_logout = 0x7f0e0005;

        private mipmap() {}
    }

    public static final class raw {

        public static int notificationtone = 0x7f100002;

        private raw() {}
    }

    public static final class string {

        public static int app_name = 0x7f110021;

        public static int click_back_to_exit = 0x7f11002c;

        public static int com_crashlytics_android_build_id = 0x7f11002d;

        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f11002e;

        public static int com_google_firebase_crashlytics_version_control_info = 0x7f11002f;

        public static int counter_label_text_constructor = 0x7f110042;

        public static int default_directory = 0x7f110043;

        public static int default_notification_channel_id = 0x7f110044;

        public static int default_web_client_id = 0x7f110045;

        public static int directoy_name = 0x7f110046;

        public static int done = 0x7f110047;

        public static int err_something_went_wrong = 0x7f110048;

        public static int error_message_unable_address_add = 0x7f11004a;

        public static int error_message_unable_address_get = 0x7f11004b;

        public static int error_message_unable_calendar = 0x7f11004c;

        public static int error_message_unable_logout = 0x7f11004d;

        public static int error_message_unable_message = 0x7f11004e;

        public static int error_message_unable_passenger_add = 0x7f11004f;

        public static int error_message_unable_passenger_get = 0x7f110050;

        public static int error_message_unable_schedule = 0x7f110051;

        public static int error_message_unable_update_user_profile = 0x7f110052;

        public static int firebase_database_url = 0x7f110062;

        public static int focusing = 0x7f110063;

        public static int gallery = 0x7f110064;

        public static int gcm_defaultSenderId = 0x7f110065;

        public static int google_api_key = 0x7f110066;

        public static int google_app_id = 0x7f110067;

        public static int google_crash_reporting_api_key = 0x7f110068;

        public static int google_maps_api_key = 0x7f110069;

        public static int google_storage_bucket = 0x7f11006a;

        public static int hello_blank_fragment = 0x7f11006b;

        public static int icon = 0x7f11006d;

        public static int imgPicker = 0x7f110070;

        public static int intialize_msg_please_wait = 0x7f110071;

        public static int max_count_msg = 0x7f110097;

        public static int min_count_msg = 0x7f110098;

        public static int msg_please_wait = 0x7f110099;

        public static int no_image = 0x7f1100c0;

        public static int progress_title = 0x7f1100c9;

        public static int project_id = 0x7f1100ca;

        public static int refresh_msg_please_wait = 0x7f1100cb;

        public static int rupees = 0x7f1100cc;

        public static int selected_image = 0x7f1100d0;

        public static int toolbar_title = 0x7f1100df;

        private string() {}
    }

    public static final class style {

        public static int AppBaseTheme = 0x7f120008;

        public static int AppTheme = 0x7f120009;

        public static int AppTheme_AppBarOverlay = 0x7f12000a;

        public static int CustomText = 0x7f120113;

        public static int CustomText_Body = 0x7f120114;

        public static int CustomText_Caption = 0x7f120115;

        public static int CustomText_Display = 0x7f120116;

        public static int CustomText_Headline = 0x7f120117;

        public static int CustomText_Subhead = 0x7f120118;

        public static int CustomText_Title = 0x7f120119;

        public static int ImagePickerTheme = 0x7f120122;

        public static int NoActionBar = 0x7f120146;

        private style() {}
    }

    public static final class styleable {

        public static int EmptyView_emptyImg = 0x00000000;

        public static int EmptyView_emptyText = 0x00000001;

        public static int ExpandableTextView_animAlphaStart = 0x00000000;

        public static int ExpandableTextView_animDuration = 0x00000001;

        public static int ExpandableTextView_collapseDrawable = 0x00000002;

        public static int ExpandableTextView_expandDrawable = 0x00000003;

        public static int ExpandableTextView_maxCollapsedLines = 0x00000004;

        public static int ExtendedEditText_prefix = 0x00000000;

        public static int ExtendedEditText_prefixTextColor = 0x00000001;

        public static int ExtendedEditText_suffix = 0x00000002;

        public static int ExtendedEditText_suffixTextColor = 0x00000003;

        public static int SearchableSpinner_hintText = 0x00000000;

        public static int TextFieldBoxes_alwaysShowHint = 0x00000000;

        public static int TextFieldBoxes_enabled = 0x00000001;

        public static int TextFieldBoxes_endIcon = 0x00000002;

        public static int TextFieldBoxes_errorColor = 0x00000003;

        public static int TextFieldBoxes_hasClearButton = 0x00000004;

        public static int TextFieldBoxes_hasFocus = 0x00000005;

        public static int TextFieldBoxes_helperText = 0x00000006;

        public static int TextFieldBoxes_helperTextColor = 0x00000007;

        public static int TextFieldBoxes_iconSignifier = 0x00000008;

        public static int TextFieldBoxes_isResponsiveIconColor = 0x00000009;

        public static int TextFieldBoxes_labelText = 0x0000000a;

        public static int TextFieldBoxes_manualValidateError = 0x0000000b;

        public static int TextFieldBoxes_maxCharacters = 0x0000000c;

        public static int TextFieldBoxes_minCharacters = 0x0000000d;

        public static int TextFieldBoxes_panelBackgroundColor = 0x0000000e;

        public static int TextFieldBoxes_primaryColor = 0x0000000f;

        public static int TextFieldBoxes_secondaryColor = 0x00000010;

        public static int TextFieldBoxes_useDenseSpacing = 0x00000011;

        public static int TfEditTextClose_tintColor = 0x00000000;

        public static int TfTextView_isBold = 0x00000000;

        public static int[] EmptyView = {
                0x7f010198, 0x7f010199
        };

        public static int[] ExpandableTextView = {
                0x7f010035, 0x7f010036, 0x7f0100f0, 0x7f0101af, 0x7f01030f
        };

        public static int[] ExtendedEditText = {
                0x7f0103bb, 0x7f0103be, 0x7f010436, 0x7f010439
        };

        public static int[] MyDynamicCalendar = {
        };

        public static int[] SearchableSpinner = {
                0x7f010227
        };

        public static int[] TextFieldBoxes = {
                0x7f010033, 0x7f01019b, 0x7f01019c, 0x7f0101a6, 0x7f010216, 0x7f010218, 0x7f01021b, 0x7f01021c,
                0x7f010234, 0x7f010250, 0x7f010274, 0x7f0102df, 0x7f01030e, 0x7f010353, 0x7f0103a0, 0x7f0103c1,
                0x7f0103ec, 0x7f0104f3
        };

        public static int[] TfEditTextClose = {
                0x7f0104b6
        };

        public static int[] TfTextView = {
                0x7f01024c
        };

        private styleable() {}
    }

    public static final class xml {

        public static int file_paths = 0x7f14000f;

        public static int network_security_config = 0x7f140010;

        private xml() {}
    }
}
