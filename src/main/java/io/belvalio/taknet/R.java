package io.belvalio.taknet;

public final class R {
  private R() {}

  public static final class color {
    public static int launcher_background = 0x7f050044;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f070072;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;

    private mipmap() {}
  }

  public static final class string {
    public static int about_detail = 0x7f0d001b;

    public static int about_title = 0x7f0d001c;

    public static int accept_continue = 0x7f0d001d;

    public static int account = 0x7f0d001e;

    public static int add = 0x7f0d001f;

    public static int add_device = 0x7f0d0020;

    public static int add_device_hint = 0x7f0d0021;

    public static int app_name = 0x7f0d0023;

    public static int assigned_ip = 0x7f0d0024;

    public static int auth_tagline = 0x7f0d0025;

    public static int back = 0x7f0d0026;

    public static int ble_address = 0x7f0d0027;

    public static int callsign_hint = 0x7f0d002f;

    public static int camera_permission = 0x7f0d0030;

    public static int cancel = 0x7f0d0031;

    public static int change_password = 0x7f0d0032;

    public static int change_password_detail = 0x7f0d0033;

    public static int checkout = 0x7f0d0034;

    public static int checkout_opened = 0x7f0d0035;

    public static int close = 0x7f0d0036;

    public static int company_30d = 0x7f0d004b;

    public static int company_365d = 0x7f0d004c;

    public static int config_saved = 0x7f0d004d;

    public static int confirm_kick = 0x7f0d004e;

    public static int confirm_leave = 0x7f0d004f;

    public static int confirm_password = 0x7f0d0050;

    public static int confirm_remove_device = 0x7f0d0051;

    public static int connect_radio = 0x7f0d0052;

    public static int continue_label = 0x7f0d0053;

    public static int copied = 0x7f0d0054;

    public static int copy = 0x7f0d0055;

    public static int copy_invite_code = 0x7f0d0056;

    public static int create_account = 0x7f0d0058;

    public static int create_team = 0x7f0d0059;

    public static int create_team_detail = 0x7f0d005a;

    public static int currency_thb = 0x7f0d005b;

    public static int currency_usd = 0x7f0d005c;

    public static int current_password = 0x7f0d005d;

    public static int decline = 0x7f0d005e;

    public static int device_created = 0x7f0d0061;

    public static int device_label = 0x7f0d0062;

    public static int device_qr_regenerated = 0x7f0d0063;

    public static int device_qr_unavailable = 0x7f0d0064;

    public static int device_slot_count = 0x7f0d0065;

    public static int device_slots_hint = 0x7f0d0066;

    public static int disconnect_radio = 0x7f0d0067;

    public static int display_currency = 0x7f0d0068;

    public static int display_currency_hint = 0x7f0d0069;

    public static int display_name = 0x7f0d006a;

    public static int done = 0x7f0d006b;

    public static int duration_days_hours_minutes = 0x7f0d006d;

    public static int duration_hours_minutes = 0x7f0d006e;

    public static int email = 0x7f0d006f;

    public static int end_room = 0x7f0d0070;

    public static int end_room_confirm_body = 0x7f0d0071;

    public static int end_room_confirm_title = 0x7f0d0072;

    public static int enter_code_short = 0x7f0d0073;

    public static int error_account_banned = 0x7f0d0074;

    public static int error_already_in_room = 0x7f0d0075;

    public static int error_checkout = 0x7f0d0076;

    public static int error_credentials = 0x7f0d0077;

    public static int error_current_password = 0x7f0d0078;

    public static int error_edge_full = 0x7f0d0079;

    public static int error_email_taken = 0x7f0d007a;

    public static int error_free_room_capacity = 0x7f0d007b;

    public static int error_free_room_limit = 0x7f0d007c;

    public static int error_generic = 0x7f0d007d;

    public static int error_gift_code = 0x7f0d007e;

    public static int error_google_no_password = 0x7f0d007f;

    public static int error_invite_invalid = 0x7f0d0080;

    public static int error_misdirected_edge = 0x7f0d0081;

    public static int error_network = 0x7f0d0082;

    public static int error_owner_cannot_leave = 0x7f0d0083;

    public static int error_password_rules = 0x7f0d0084;

    public static int error_play_product = 0x7f0d0085;

    public static int error_play_unavailable = 0x7f0d0086;

    public static int error_rate_limited = 0x7f0d0087;

    public static int error_reset_code_invalid = 0x7f0d0088;

    public static int error_room_exists = 0x7f0d0089;

    public static int error_server = 0x7f0d008a;

    public static int error_signup_mail_limited = 0x7f0d008b;

    public static int error_signup_unavailable = 0x7f0d008c;

    public static int error_team_full = 0x7f0d008d;

    public static int error_tunnel_missing = 0x7f0d008e;

    public static int error_tunnel_unavailable = 0x7f0d008f;

    public static int extend_pass = 0x7f0d0090;

    public static int external_device_qr = 0x7f0d0091;

    public static int external_devices = 0x7f0d0092;

    public static int forgot_code_sent = 0x7f0d0096;

    public static int forgot_password = 0x7f0d0097;

    public static int forgot_request_body = 0x7f0d0098;

    public static int forgot_send_code = 0x7f0d0099;

    public static int forgot_title = 0x7f0d009a;

    public static int gateway_ip = 0x7f0d009b;

    public static int gift_code = 0x7f0d009c;

    public static int google_sign_in = 0x7f0d009d;

    public static int google_sign_in_failed = 0x7f0d009e;

    public static int google_sign_in_unavailable = 0x7f0d009f;

    public static int grace_warning = 0x7f0d00a0;

    public static int grace_warning_member = 0x7f0d00a1;

    public static int have_account = 0x7f0d00a2;

    public static int have_gift_code = 0x7f0d00a3;

    public static int hide_stream_urls = 0x7f0d00a4;

    public static int home_heading = 0x7f0d00a5;

    public static int home_subheading = 0x7f0d00a6;

    public static int home_title = 0x7f0d00a7;

    public static int host_dashboard = 0x7f0d00a8;

    public static int host_subtitle = 0x7f0d00a9;

    public static int ingest_hint = 0x7f0d00ac;

    public static int ingest_urls = 0x7f0d00ad;

    public static int invite_code = 0x7f0d00ae;

    public static int invite_hint = 0x7f0d00af;

    public static int invite_teammates = 0x7f0d00b0;

    public static int invite_token = 0x7f0d00b1;

    public static int join_team = 0x7f0d00b2;

    public static int join_team_detail = 0x7f0d00b3;

    public static int join_team_title = 0x7f0d00b4;

    public static int join_with_code = 0x7f0d00b5;

    public static int join_with_code_detail = 0x7f0d00b6;

    public static int kick_member = 0x7f0d00b7;

    public static int language = 0x7f0d00b8;

    public static int language_english = 0x7f0d00b9;

    public static int language_hint = 0x7f0d00ba;

    public static int language_system = 0x7f0d00bb;

    public static int language_thai = 0x7f0d00bc;

    public static int leave = 0x7f0d00bd;

    public static int leave_team = 0x7f0d00be;

    public static int live_now = 0x7f0d00bf;

    public static int live_stream_from = 0x7f0d00c0;

    public static int live_stream_hint = 0x7f0d00c1;

    public static int loading = 0x7f0d00c2;

    public static int member_screen = 0x7f0d00fc;

    public static int member_subtitle = 0x7f0d00fd;

    public static int members = 0x7f0d00fe;

    public static int members_count = 0x7f0d00ff;

    public static int members_on_team = 0x7f0d0100;

    public static int metric_members = 0x7f0d0101;

    public static int metric_pass = 0x7f0d0102;

    public static int metric_plan = 0x7f0d0103;

    public static int metric_video = 0x7f0d0104;

    public static int minutes_added = 0x7f0d0105;

    public static int new_password = 0x7f0d0107;

    public static int no_account = 0x7f0d0108;

    public static int or = 0x7f0d010a;

    public static int pass_remaining = 0x7f0d010b;

    public static int pass_store = 0x7f0d010c;

    public static int pass_store_detail = 0x7f0d010d;

    public static int password = 0x7f0d010e;

    public static int password_changed = 0x7f0d010f;

    public static int password_hint = 0x7f0d0110;

    public static int password_reset_success = 0x7f0d0111;

    public static int passwords_mismatch = 0x7f0d0112;

    public static int peer_offline = 0x7f0d0113;

    public static int peer_online = 0x7f0d0114;

    public static int persistent_room = 0x7f0d0115;

    public static int plan_ends_in = 0x7f0d0116;

    public static int plan_free_ttl = 0x7f0d0117;

    public static int plan_limits = 0x7f0d0118;

    public static int platoon_30d = 0x7f0d0119;

    public static int platoon_365d = 0x7f0d011a;

    public static int platoon_7d = 0x7f0d011b;

    public static int purchase_applied = 0x7f0d011c;

    public static int purchase_pending = 0x7f0d011d;

    public static int qr_invalid = 0x7f0d011e;

    public static int qr_saved = 0x7f0d011f;

    public static int qr_saved_to_gallery = 0x7f0d0120;

    public static int redeem_code = 0x7f0d0123;

    public static int refresh = 0x7f0d0124;

    public static int regenerate_device_qr = 0x7f0d0125;

    public static int remove = 0x7f0d0126;

    public static int remove_device = 0x7f0d0127;

    public static int resend_code = 0x7f0d0128;

    public static int resend_code_in = 0x7f0d0129;

    public static int reset_code = 0x7f0d012a;

    public static int reset_code_hint = 0x7f0d012b;

    public static int reset_password_action = 0x7f0d012c;

    public static int role_host = 0x7f0d012d;

    public static int role_you = 0x7f0d012e;

    public static int room_closed_admin = 0x7f0d012f;

    public static int room_closed_generic = 0x7f0d0130;

    public static int room_closed_grace = 0x7f0d0131;

    public static int room_closed_idle = 0x7f0d0132;

    public static int room_closed_owner = 0x7f0d0133;

    public static int room_closed_ttl = 0x7f0d0134;

    public static int room_ended = 0x7f0d0135;

    public static int room_removed = 0x7f0d0136;

    public static int save_config_file = 0x7f0d0137;

    public static int save_failed = 0x7f0d0138;

    public static int save_qr_to_gallery = 0x7f0d0139;

    public static int scan_instruction = 0x7f0d013a;

    public static int scan_invite = 0x7f0d013b;

    public static int scan_invite_detail = 0x7f0d013c;

    public static int scan_qr_short = 0x7f0d013d;

    public static int section_30d = 0x7f0d013f;

    public static int section_365d = 0x7f0d0140;

    public static int section_3d = 0x7f0d0141;

    public static int section_7d = 0x7f0d0142;

    public static int session_expired = 0x7f0d0144;

    public static int settings = 0x7f0d0145;

    public static int settings_detail = 0x7f0d0146;

    public static int share = 0x7f0d0147;

    public static int share_invite_text = 0x7f0d0148;

    public static int show_device_qr = 0x7f0d0149;

    public static int show_invite_qr = 0x7f0d014a;

    public static int show_stream_urls = 0x7f0d014b;

    public static int sign_in = 0x7f0d014c;

    public static int sign_out = 0x7f0d014d;

    public static int sign_out_confirm_body = 0x7f0d014e;

    public static int sign_out_confirm_body_home = 0x7f0d014f;

    public static int sign_out_confirm_title = 0x7f0d0150;

    public static int signup_change_email = 0x7f0d0151;

    public static int signup_code_hint = 0x7f0d0152;

    public static int signup_code_resent = 0x7f0d0153;

    public static int signup_verify_action = 0x7f0d0154;

    public static int signup_verify_body = 0x7f0d0155;

    public static int signup_verify_title = 0x7f0d0156;

    public static int start_team_title = 0x7f0d0157;

    public static int store_days = 0x7f0d015c;

    public static int store_entitlements = 0x7f0d015d;

    public static int store_includes_minutes = 0x7f0d015e;

    public static int store_minutes = 0x7f0d015f;

    public static int store_minutes_stack = 0x7f0d0160;

    public static int store_one_year = 0x7f0d0161;

    public static int store_pay = 0x7f0d0162;

    public static int store_pay_play = 0x7f0d0163;

    public static int store_pay_web = 0x7f0d0164;

    public static int store_pay_with_estimate = 0x7f0d0165;

    public static int store_per_minute = 0x7f0d0166;

    public static int store_per_minute_usd = 0x7f0d0167;

    public static int store_stacks = 0x7f0d0168;

    public static int store_title = 0x7f0d0169;

    public static int store_usd_estimate_play = 0x7f0d016a;

    public static int store_usd_estimate_web = 0x7f0d016b;

    public static int store_video_body = 0x7f0d016c;

    public static int sync_error = 0x7f0d016e;

    public static int sync_radio = 0x7f0d016f;

    public static int sync_success = 0x7f0d0170;

    public static int sync_transport = 0x7f0d0171;

    public static int team_name = 0x7f0d0173;

    public static int team_qr = 0x7f0d0174;

    public static int tier_company = 0x7f0d0176;

    public static int tier_platoon = 0x7f0d0177;

    public static int tier_section = 0x7f0d0178;

    public static int tier_squad = 0x7f0d0179;

    public static int tier_video = 0x7f0d017a;

    public static int topup_120m = 0x7f0d017d;

    public static int topup_1500m = 0x7f0d017e;

    public static int topup_400m = 0x7f0d017f;

    public static int transport_ble = 0x7f0d0180;

    public static int transport_usb = 0x7f0d0181;

    public static int transport_wifi = 0x7f0d0182;

    public static int tunnel_hint_off = 0x7f0d0183;

    public static int tunnel_hint_on = 0x7f0d0184;

    public static int upgrade = 0x7f0d0185;

    public static int use_different_email = 0x7f0d0186;

    public static int video_idle = 0x7f0d0187;

    public static int video_live = 0x7f0d0188;

    public static int video_minutes = 0x7f0d0189;

    public static int video_minutes_count = 0x7f0d018a;

    public static int video_minutes_seconds = 0x7f0d018b;

    public static int vpn_active = 0x7f0d018c;

    public static int vpn_active_ip = 0x7f0d018d;

    public static int vpn_connect = 0x7f0d018e;

    public static int vpn_connecting = 0x7f0d018f;

    public static int vpn_disclosure_body = 0x7f0d0190;

    public static int vpn_disclosure_title = 0x7f0d0191;

    public static int vpn_disconnect = 0x7f0d0192;

    public static int vpn_inactive = 0x7f0d0193;

    public static int welcome = 0x7f0d0194;

    public static int wifi_address = 0x7f0d0195;

    public static int your_plan = 0x7f0d0196;

    public static int add_external_device = 0x7f0d0197;

    public static int connect = 0x7f0d0198;

    public static int connecting = 0x7f0d0199;

    public static int copied_url = 0x7f0d019a;

    public static int disconnect = 0x7f0d019b;

    public static int get_pass = 0x7f0d019c;

    public static int live_streams_count = 0x7f0d019d;

    public static int mesh_sync_title = 0x7f0d019e;

    public static int pair_a_drone = 0x7f0d019f;

    public static int regenerate = 0x7f0d01a0;

    public static int save_config = 0x7f0d01a1;

    public static int show_qr = 0x7f0d01a2;

    public static int show_team_qr = 0x7f0d01a3;

    public static int video_ingest = 0x7f0d01a4;

    private string() {}
  }

  public static final class style {
    public static int Theme_TakNet = 0x7f0e010f;

    private style() {}
  }

  public static final class xml {
    public static int locales_config = 0x7f100001;

    public static int network_security_config = 0x7f100002;

    private xml() {}
  }
}
