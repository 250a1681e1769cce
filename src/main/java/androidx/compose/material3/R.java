package androidx.compose.material3;

public final class R {
  private R() {}

  public static final class integer {
    public static int m3c_window_layout_in_display_cutout_mode = 0x7f090005;

    private integer() {}
  }

  public static final class string {
    public static int m3c_bottom_sheet_collapse_description = 0x7f0d00c3;

    public static int m3c_bottom_sheet_dismiss_description = 0x7f0d00c4;

    public static int m3c_bottom_sheet_drag_handle_description = 0x7f0d00c5;

    public static int m3c_bottom_sheet_expand_description = 0x7f0d00c6;

    public static int m3c_bottom_sheet_pane_title = 0x7f0d00c7;

    public static int m3c_date_input_headline = 0x7f0d00c8;

    public static int m3c_date_input_headline_description = 0x7f0d00c9;

    public static int m3c_date_input_invalid_for_pattern = 0x7f0d00ca;

    public static int m3c_date_input_invalid_not_allowed = 0x7f0d00cb;

    public static int m3c_date_input_invalid_year_range = 0x7f0d00cc;

    public static int m3c_date_input_label = 0x7f0d00cd;

    public static int m3c_date_input_no_input_description = 0x7f0d00ce;

    public static int m3c_date_input_title = 0x7f0d00cf;

    public static int m3c_date_picker_headline = 0x7f0d00d0;

    public static int m3c_date_picker_headline_description = 0x7f0d00d1;

    public static int m3c_date_picker_navigate_to_year_description = 0x7f0d00d2;

    public static int m3c_date_picker_no_selection_description = 0x7f0d00d3;

    public static int m3c_date_picker_scroll_to_earlier_years = 0x7f0d00d4;

    public static int m3c_date_picker_scroll_to_later_years = 0x7f0d00d5;

    public static int m3c_date_picker_switch_to_calendar_mode = 0x7f0d00d6;

    public static int m3c_date_picker_switch_to_day_selection = 0x7f0d00d7;

    public static int m3c_date_picker_switch_to_input_mode = 0x7f0d00d8;

    public static int m3c_date_picker_switch_to_next_month = 0x7f0d00d9;

    public static int m3c_date_picker_switch_to_previous_month = 0x7f0d00da;

    public static int m3c_date_picker_switch_to_year_selection = 0x7f0d00db;

    public static int m3c_date_picker_title = 0x7f0d00dc;

    public static int m3c_date_picker_today_description = 0x7f0d00dd;

    public static int m3c_date_picker_year_picker_pane_title = 0x7f0d00de;

    public static int m3c_date_range_input_invalid_range_input = 0x7f0d00df;

    public static int m3c_date_range_input_title = 0x7f0d00e0;

    public static int m3c_date_range_picker_day_in_range = 0x7f0d00e1;

    public static int m3c_date_range_picker_end_headline = 0x7f0d00e2;

    public static int m3c_date_range_picker_scroll_to_next_month = 0x7f0d00e3;

    public static int m3c_date_range_picker_scroll_to_previous_month = 0x7f0d00e4;

    public static int m3c_date_range_picker_start_headline = 0x7f0d00e5;

    public static int m3c_date_range_picker_title = 0x7f0d00e6;

    public static int m3c_dialog = 0x7f0d00e7;

    public static int m3c_dropdown_menu_collapsed = 0x7f0d00e8;

    public static int m3c_dropdown_menu_expanded = 0x7f0d00e9;

    public static int m3c_dropdown_menu_toggle = 0x7f0d00ea;

    public static int m3c_search_bar_search = 0x7f0d00eb;

    public static int m3c_snackbar_dismiss = 0x7f0d00ec;

    public static int m3c_suggestions_available = 0x7f0d00ed;

    public static int m3c_time_picker_am = 0x7f0d00ee;

    public static int m3c_time_picker_hour = 0x7f0d00ef;

    public static int m3c_time_picker_hour_24h_suffix = 0x7f0d00f0;

    public static int m3c_time_picker_hour_selection = 0x7f0d00f1;

    public static int m3c_time_picker_hour_suffix = 0x7f0d00f2;

    public static int m3c_time_picker_hour_text_field = 0x7f0d00f3;

    public static int m3c_time_picker_minute = 0x7f0d00f4;

    public static int m3c_time_picker_minute_selection = 0x7f0d00f5;

    public static int m3c_time_picker_minute_suffix = 0x7f0d00f6;

    public static int m3c_time_picker_minute_text_field = 0x7f0d00f7;

    public static int m3c_time_picker_period_toggle_description = 0x7f0d00f8;

    public static int m3c_time_picker_pm = 0x7f0d00f9;

    public static int m3c_tooltip_long_press_label = 0x7f0d00fa;

    public static int m3c_tooltip_pane_description = 0x7f0d00fb;

    private string() {}
  }

  public static final class style {
    public static int EdgeToEdgeFloatingDialogTheme = 0x7f0e00a2;

    public static int EdgeToEdgeFloatingDialogWindowTheme = 0x7f0e00a3;

    private style() {}
  }
}
