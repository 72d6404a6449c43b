package com.pelritia.app;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int login_role_values = 0x7f030000;
        public static int login_roles = 0x7f030001;
    }

    public static final class color {
        private color() {}

        public static int accent = 0x7f060019;
        public static int background = 0x7f06001e;
        public static int card_blue_bg = 0x7f06002d;
        public static int card_green_bg = 0x7f06002e;
        public static int card_purple_bg = 0x7f06002f;
        public static int card_yellow_bg = 0x7f060030;
        public static int divider = 0x7f060043;
        public static int error = 0x7f060044;
        public static int gradient_end = 0x7f060049;
        public static int gradient_start = 0x7f06004a;
        public static int ic_launcher_background = 0x7f06004d;
        public static int nav_selected = 0x7f06005a;
        public static int nav_unselected = 0x7f06005b;
        public static int on_background = 0x7f06005e;
        public static int on_primary = 0x7f06005f;
        public static int on_surface = 0x7f060060;
        public static int primary = 0x7f060061;
        public static int primary_dark = 0x7f060062;
        public static int primary_light = 0x7f060065;
        public static int status_bar = 0x7f060072;
        public static int success = 0x7f060073;
        public static int surface = 0x7f060074;
        public static int text_hint = 0x7f06007b;
        public static int text_secondary = 0x7f06007c;
        public static int warning = 0x7f06008c;
    }

    public static final class drawable {
        private drawable() {}

        public static int badge_amber = 0x7f080050;
        public static int badge_bg = 0x7f080051;
        public static int badge_green = 0x7f080052;
        public static int badge_red = 0x7f080053;
        public static int badge_red_bg = 0x7f080054;
        public static int bg_card_light_blue = 0x7f080055;
        public static int bg_chip_light = 0x7f080056;
        public static int bg_gradient_blue = 0x7f080057;
        public static int bg_light_gray = 0x7f080058;
        public static int bg_login_header = 0x7f080059;
        public static int bg_superadmin_header = 0x7f08005a;
        public static int bg_superadmin_header_blue = 0x7f08005b;
        public static int bottom_nav_bg = 0x7f08005c;
        public static int btn_google_signin = 0x7f080061;
        public static int btn_outline_green = 0x7f080062;
        public static int btn_outline_red = 0x7f080063;
        public static int btn_primary = 0x7f080064;
        public static int btn_primary_small = 0x7f080065;
        public static int btn_superadmin = 0x7f08006a;
        public static int btn_web_browser = 0x7f08006b;
        public static int btn_web_modern = 0x7f08006c;
        public static int card_bg = 0x7f08006d;
        public static int card_dark = 0x7f08006e;
        public static int circle_blue = 0x7f08006f;
        public static int circle_dark_bg = 0x7f080070;
        public static int circle_icon_bg = 0x7f080071;
        public static int circle_light_blue = 0x7f080072;
        public static int circle_logo_bg = 0x7f080073;
        public static int ecampus_mitra_icon = 0x7f080089;
        public static int fab_bg = 0x7f08008a;
        public static int ic_back_arrow = 0x7f08008e;
        public static int ic_back_arrow_dark = 0x7f08008f;
        public static int ic_btn_web = 0x7f080090;
        public static int ic_close = 0x7f080097;
        public static int ic_google = 0x7f080098;
        public static int ic_launcher_background = 0x7f080099;
        public static int ic_launcher_foreground = 0x7f08009a;
        public static int ic_logo = 0x7f08009b;
        public static int ic_mitra_chat = 0x7f08009c;
        public static int ic_nav_analytics = 0x7f08009d;
        public static int ic_nav_attendance = 0x7f08009e;
        public static int ic_nav_children = 0x7f08009f;
        public static int ic_nav_dashboard = 0x7f0800a0;
        public static int ic_nav_fees = 0x7f0800a1;
        public static int ic_nav_homework = 0x7f0800a2;
        public static int ic_nav_invoices = 0x7f0800a3;
        public static int ic_nav_marks = 0x7f0800a4;
        public static int ic_nav_more = 0x7f0800a5;
        public static int ic_nav_notices = 0x7f0800a6;
        public static int ic_nav_schools = 0x7f0800a7;
        public static int ic_nav_staff = 0x7f0800a8;
        public static int ic_nav_students = 0x7f0800a9;
        public static int ic_nav_users = 0x7f0800aa;
        public static int ic_notification_bell = 0x7f0800ab;
        public static int ic_notification_bell_dark = 0x7f0800ac;
        public static int ic_send = 0x7f0800ad;
        public static int ic_shield = 0x7f0800ae;
        public static int ic_verified_badge = 0x7f0800b1;
        public static int ic_web_arrow = 0x7f0800b2;
        public static int ic_web_back = 0x7f0800b3;
        public static int ic_web_forward = 0x7f0800b4;
        public static int ic_web_globe = 0x7f0800b5;
        public static int ic_web_go = 0x7f0800b6;
        public static int ic_web_home = 0x7f0800b7;
        public static int ic_web_refresh = 0x7f0800b8;
        public static int input_bg = 0x7f0800ba;
        public static int input_dark = 0x7f0800bb;
        public static int input_light_blue = 0x7f0800bc;
        public static int logo_bg = 0x7f0800bd;
        public static int logo_bg_light = 0x7f0800be;
        public static int school_campus_login = 0x7f0800d5;
        public static int splash = 0x7f0800d6;
        public static int splash_edge_fade_bottom = 0x7f0800d7;
        public static int splash_edge_fade_top = 0x7f0800d8;
        public static int stat_card_bg = 0x7f0800d9;
        public static int top_bar_gradient = 0x7f0800dd;
        public static int url_action_btn_bg = 0x7f0800de;
        public static int url_bar_bg = 0x7f0800df;
        public static int web_toolbar_bg = 0x7f0800e0;
    }

    public static final class font {
        private font() {}

        public static int inter = 0x7f090000;
        public static int inter_bold = 0x7f090001;
        public static int inter_medium = 0x7f090002;
        public static int inter_regular = 0x7f090003;
        public static int inter_semibold = 0x7f090004;
    }

    public static final class id {
        private id() {}

        public static int addDeviceButton = 0x7f0a003b;
        public static int addNoticeButton = 0x7f0a003c;
        public static int addStaffButton = 0x7f0a003d;
        public static int admitButton = 0x7f0a0040;
        public static int attendAbsentBtn = 0x7f0a0049;
        public static int attendPresentBtn = 0x7f0a004a;
        public static int attendStudentAvatar = 0x7f0a004b;
        public static int attendStudentName = 0x7f0a004c;
        public static int attendanceDateDisplay = 0x7f0a004d;
        public static int attendanceInfoBar = 0x7f0a004e;
        public static int attendanceStudentCount = 0x7f0a004f;
        public static int attendanceStudentList = 0x7f0a0050;
        public static int bottomBlend = 0x7f0a0056;
        public static int bottomNav = 0x7f0a0057;
        public static int btnActions = 0x7f0a0058;
        public static int btnActivate = 0x7f0a0059;
        public static int btnBack = 0x7f0a005a;
        public static int btnBackToUrl = 0x7f0a005b;
        public static int btnCancel = 0x7f0a005c;
        public static int btnContinue = 0x7f0a005d;
        public static int btnDelete = 0x7f0a005e;
        public static int btnDeleteAccount = 0x7f0a005f;
        public static int btnFulfill = 0x7f0a0060;
        public static int btnLogin = 0x7f0a0061;
        public static int btnLogout = 0x7f0a0062;
        public static int btnMitra = 0x7f0a0063;
        public static int btnMitraWrap = 0x7f0a0064;
        public static int btnNotifications = 0x7f0a0065;
        public static int btnNotifyWrap = 0x7f0a0066;
        public static int btnReturn = 0x7f0a0067;
        public static int btnSuperAdmin = 0x7f0a0068;
        public static int btnUrlGo = 0x7f0a0069;
        public static int btnWebBack = 0x7f0a006a;
        public static int btnWebForward = 0x7f0a006b;
        public static int btnWebHome = 0x7f0a006c;
        public static int btnWebRefresh = 0x7f0a006d;
        public static int categoryRow = 0x7f0a0073;
        public static int classSpinner = 0x7f0a007c;
        public static int collectFeeButton = 0x7f0a0081;
        public static int colorStrip = 0x7f0a0082;
        public static int contentFrame = 0x7f0a0084;
        public static int datePickerBtn = 0x7f0a0089;
        public static int default_tag = 0x7f0a008c;
        public static int deviceCount = 0x7f0a008d;
        public static int deviceIcon = 0x7f0a008e;
        public static int deviceIp = 0x7f0a008f;
        public static int deviceLastSeen = 0x7f0a0090;
        public static int deviceList = 0x7f0a0091;
        public static int deviceLocation = 0x7f0a0092;
        public static int deviceModel = 0x7f0a0093;
        public static int deviceName = 0x7f0a0094;
        public static int deviceSerial = 0x7f0a0095;
        public static int deviceStatus = 0x7f0a0096;
        public static int deviceTypeBadge = 0x7f0a0097;
        public static int emptyState = 0x7f0a009e;
        public static int emptyView = 0x7f0a009f;
        public static int errorText = 0x7f0a00a1;
        public static int etSearch = 0x7f0a00a2;
        public static int fabAdd = 0x7f0a00a5;
        public static int feeAmount = 0x7f0a00a6;
        public static int feeClass = 0x7f0a00a7;
        public static int feeDate = 0x7f0a00a8;
        public static int feeList = 0x7f0a00a9;
        public static int feePaymentMode = 0x7f0a00aa;
        public static int feeStatusBadge = 0x7f0a00ab;
        public static int feeStudentName = 0x7f0a00ac;
        public static int feeType = 0x7f0a00ad;
        public static int filterBar = 0x7f0a00b1;
        public static int filterRow = 0x7f0a00b2;
        public static int fragmentContainer = 0x7f0a00b6;
        public static int headerSection = 0x7f0a00be;
        public static int historyList = 0x7f0a00c0;
        public static int historyView = 0x7f0a00c1;
        public static int inputEmail = 0x7f0a00cd;
        public static int inputPassword = 0x7f0a00ce;
        public static int inputSchoolUrl = 0x7f0a00cf;
        public static int linkAbout = 0x7f0a00d8;
        public static int linkContact = 0x7f0a00d9;
        public static int linkPrivacy = 0x7f0a00da;
        public static int linkTerms = 0x7f0a00db;
        public static int listLoading = 0x7f0a00dc;
        public static int loading = 0x7f0a00e0;
        public static int loadingOverlay = 0x7f0a00e1;
        public static int loadingText = 0x7f0a00e2;
        public static int loginErrorText = 0x7f0a00e3;
        public static int loginLoadingText = 0x7f0a00e4;
        public static int loginProgress = 0x7f0a00e5;
        public static int markAllAbsent = 0x7f0a00e7;
        public static int markAllBar = 0x7f0a00e8;
        public static int markAllPresent = 0x7f0a00e9;
        public static int menuAbout = 0x7f0a00ec;
        public static int menuButton = 0x7f0a00ed;
        public static int menuSchool = 0x7f0a00ee;
        public static int menuSettings = 0x7f0a00ef;
        public static int mitraBadge = 0x7f0a00f2;
        public static int noticeContent = 0x7f0a00f8;
        public static int noticeCount = 0x7f0a00f9;
        public static int noticeDate = 0x7f0a00fa;
        public static int noticeList = 0x7f0a00fb;
        public static int noticeTargetRole = 0x7f0a00fc;
        public static int noticeTitle = 0x7f0a00fd;
        public static int noticeType = 0x7f0a00fe;
        public static int notificationBadge = 0x7f0a00ff;
        public static int notificationBody = 0x7f0a0100;
        public static int notificationLogo = 0x7f0a0101;
        public static int notificationSchoolName = 0x7f0a0102;
        public static int notificationTitle = 0x7f0a0103;
        public static int profileAvatar = 0x7f0a010c;
        public static int profileEmail = 0x7f0a010d;
        public static int profileName = 0x7f0a010e;
        public static int profileRole = 0x7f0a010f;
        public static int progressBar = 0x7f0a0110;
        public static int recordClassName = 0x7f0a0114;
        public static int recordDate = 0x7f0a0115;
        public static int recordStatus = 0x7f0a0116;
        public static int recordStudentName = 0x7f0a0117;
        public static int recyclerView = 0x7f0a0118;
        public static int saBtnBackToSchool = 0x7f0a0121;
        public static int saBtnGoogleSignIn = 0x7f0a0122;
        public static int saBtnLogin = 0x7f0a0123;
        public static int saErrorText = 0x7f0a0124;
        public static int saForgotPassword = 0x7f0a0125;
        public static int saInputEmail = 0x7f0a0126;
        public static int saInputPassword = 0x7f0a0127;
        public static int saLoadingText = 0x7f0a0128;
        public static int saLoginProgress = 0x7f0a0129;
        public static int saRememberMe = 0x7f0a012a;
        public static int saTogglePassword = 0x7f0a012b;
        public static int schoolNameText = 0x7f0a012e;
        public static int searchInput = 0x7f0a0133;
        public static int searchNotices = 0x7f0a0134;
        public static int searchStaff = 0x7f0a0135;
        public static int searchStudents = 0x7f0a0136;
        public static int spinnerRole = 0x7f0a014a;
        public static int splashOverlay = 0x7f0a014b;
        public static int splashVideoView = 0x7f0a014c;
        public static int staffAvatar = 0x7f0a0152;
        public static int staffCount = 0x7f0a0153;
        public static int staffDesignation = 0x7f0a0154;
        public static int staffEmail = 0x7f0a0155;
        public static int staffList = 0x7f0a0156;
        public static int staffName = 0x7f0a0157;
        public static int staffStatus = 0x7f0a0158;
        public static int statAlerts = 0x7f0a015b;
        public static int statAlertsNum = 0x7f0a015c;
        public static int statCollected = 0x7f0a015d;
        public static int statOffline = 0x7f0a015e;
        public static int statOfflineNum = 0x7f0a015f;
        public static int statOnline = 0x7f0a0160;
        public static int statOnlineNum = 0x7f0a0161;
        public static int statOverdue = 0x7f0a0162;
        public static int statPending = 0x7f0a0163;
        public static int statTotal = 0x7f0a0164;
        public static int statTotalNum = 0x7f0a0165;
        public static int stepLoginSection = 0x7f0a0166;
        public static int stepUrlSection = 0x7f0a0167;
        public static int studentAdmission = 0x7f0a0169;
        public static int studentAvatar = 0x7f0a016a;
        public static int studentClass = 0x7f0a016b;
        public static int studentCount = 0x7f0a016c;
        public static int studentList = 0x7f0a016d;
        public static int studentName = 0x7f0a016e;
        public static int studentStatus = 0x7f0a016f;
        public static int submitAttendanceBtn = 0x7f0a0171;
        public static int summaryAbsentCard = 0x7f0a0173;
        public static int summaryAbsentCount = 0x7f0a0174;
        public static int summaryCards = 0x7f0a0175;
        public static int summaryPercentCard = 0x7f0a0176;
        public static int summaryPercentText = 0x7f0a0177;
        public static int summaryPresentCard = 0x7f0a0178;
        public static int summaryPresentCount = 0x7f0a0179;
        public static int swipeRefresh = 0x7f0a017a;
        public static int tabContainer = 0x7f0a017b;
        public static int tabHistory = 0x7f0a017c;
        public static int tabTakeAttendance = 0x7f0a017e;
        public static int takeAttendanceView = 0x7f0a018e;
        public static int togglePassword = 0x7f0a019a;
        public static int topBar = 0x7f0a019c;
        public static int topBarAccentLine = 0x7f0a019d;
        public static int topBarLogo = 0x7f0a019e;
        public static int topBarLogoImage = 0x7f0a019f;
        public static int topBarLogoText = 0x7f0a01a0;
        public static int topBarSubtitle = 0x7f0a01a1;
        public static int topBarTitle = 0x7f0a01a2;
        public static int topBarVerifiedBadge = 0x7f0a01a3;
        public static int topBlend = 0x7f0a01a4;
        public static int tvAuthor = 0x7f0a01a6;
        public static int tvAvailable = 0x7f0a01a7;
        public static int tvBadge = 0x7f0a01a8;
        public static int tvBookTitle = 0x7f0a01a9;
        public static int tvBorrower = 0x7f0a01aa;
        public static int tvCategory = 0x7f0a01ab;
        public static int tvCopies = 0x7f0a01ac;
        public static int tvDetail1 = 0x7f0a01ad;
        public static int tvDetail2 = 0x7f0a01ae;
        public static int tvDetail3 = 0x7f0a01af;
        public static int tvDriver = 0x7f0a01b0;
        public static int tvDrop = 0x7f0a01b1;
        public static int tvDueDate = 0x7f0a01b2;
        public static int tvEmptyMsg = 0x7f0a01b3;
        public static int tvFee = 0x7f0a01b4;
        public static int tvFine = 0x7f0a01b5;
        public static int tvIsbn = 0x7f0a01b6;
        public static int tvIssueDate = 0x7f0a01b7;
        public static int tvIssued = 0x7f0a01b8;
        public static int tvPickup = 0x7f0a01b9;
        public static int tvRack = 0x7f0a01ba;
        public static int tvReserved = 0x7f0a01bb;
        public static int tvRoute = 0x7f0a01bc;
        public static int tvRoutes = 0x7f0a01bd;
        public static int tvStatus = 0x7f0a01be;
        public static int tvStops = 0x7f0a01bf;
        public static int tvStudent = 0x7f0a01c0;
        public static int tvStudentName = 0x7f0a01c1;
        public static int tvStudents = 0x7f0a01c2;
        public static int tvSubtitle = 0x7f0a01c3;
        public static int tvTime = 0x7f0a01c4;
        public static int tvTitle = 0x7f0a01c5;
        public static int tvTotalBooks = 0x7f0a01c6;
        public static int tvTripType = 0x7f0a01c7;
        public static int tvVehicles = 0x7f0a01c8;
        public static int urlCheckProgress = 0x7f0a01ce;
        public static int urlInput = 0x7f0a01cf;
        public static int webProgress = 0x7f0a01d7;
        public static int webView = 0x7f0a01d8;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 0x7f0d001c;
        public static int activity_video_splash = 0x7f0d001d;
        public static int fragment_app_webview = 0x7f0d0020;
        public static int fragment_attendance = 0x7f0d0021;
        public static int fragment_devices = 0x7f0d0022;
        public static int fragment_fees = 0x7f0d0023;
        public static int fragment_library = 0x7f0d0024;
        public static int fragment_login = 0x7f0d0025;
        public static int fragment_notices = 0x7f0d0026;
        public static int fragment_profile = 0x7f0d0027;
        public static int fragment_staff = 0x7f0d0028;
        public static int fragment_students = 0x7f0d0029;
        public static int fragment_super_admin_login = 0x7f0d002a;
        public static int fragment_transport = 0x7f0d002b;
        public static int fragment_web = 0x7f0d002c;
        public static int item_attendance_record = 0x7f0d002f;
        public static int item_device = 0x7f0d0030;
        public static int item_fee = 0x7f0d0031;
        public static int item_library_book = 0x7f0d0032;
        public static int item_library_issue = 0x7f0d0033;
        public static int item_library_reservation = 0x7f0d0034;
        public static int item_notice = 0x7f0d0035;
        public static int item_staff = 0x7f0d0036;
        public static int item_student = 0x7f0d0037;
        public static int item_student_attendance = 0x7f0d0038;
        public static int item_transport_route = 0x7f0d0039;
        public static int item_transport_student = 0x7f0d003a;
        public static int item_transport_trip = 0x7f0d003b;
        public static int item_transport_vehicle = 0x7f0d003c;
        public static int notification_custom = 0x7f0d0040;
        public static int notification_custom_expanded = 0x7f0d0041;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_background = 0x7f0e0001;
        public static int ic_launcher_foreground = 0x7f0e0002;
        public static int ic_launcher_legacy = 0x7f0e0003;
        public static int ic_launcher_round = 0x7f0e0004;
    }

    public static final class raw {
        private raw() {}

        public static int ecampus_flash = 0x7f0f0000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f10001c;
        public static int btn_forgot_password = 0x7f10001e;
        public static int btn_login = 0x7f10001f;
        public static int dashboard_welcome = 0x7f100039;
        public static int error_empty_fields = 0x7f10003b;
        public static int error_login_failed = 0x7f10003c;
        public static int gcm_defaultSenderId = 0x7f10003e;
        public static int google_api_key = 0x7f10003f;
        public static int google_app_id = 0x7f100040;
        public static int google_crash_reporting_api_key = 0x7f100041;
        public static int google_storage_bucket = 0x7f100042;
        public static int hint_email = 0x7f100043;
        public static int hint_password = 0x7f100044;
        public static int hint_school_code = 0x7f100045;
        public static int loading = 0x7f10004f;
        public static int login_subtitle = 0x7f100050;
        public static int login_title = 0x7f100051;
        public static int nav_home = 0x7f100052;
        public static int nav_notices = 0x7f100053;
        public static int nav_profile = 0x7f100054;
        public static int nav_students = 0x7f100055;
        public static int project_id = 0x7f100057;
        public static int title_activity_main = 0x7f10005a;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f110005;
        public static int AppTheme_NoActionBarLaunch = 0x7f110007;
        public static int InputStyle = 0x7f1100ac;
        public static int PrimaryButton = 0x7f1100b7;
        public static int VideoSplashTheme = 0x7f110123;
    }

    public static final class xml {
        private xml() {}

        public static int config = 0x7f130000;
        public static int file_paths = 0x7f130001;
        public static int network_security_config = 0x7f130003;
    }
}
