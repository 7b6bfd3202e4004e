package android.arch.persistence.room.guava;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;

        static {
            FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
            FontFamilyFont = new int[]{16844082, 16844083, 16844095, R.attr.font, R.attr.fontStyle, R.attr.fontWeight};
        }

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131624191;
        public static final int TextAppearance_Compat_Notification_Info = 2131624192;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131624194;
        public static final int TextAppearance_Compat_Notification_Time = 2131624197;
        public static final int TextAppearance_Compat_Notification_Title = 2131624199;
        public static final int Widget_Compat_NotificationActionContainer = 2131624317;
        public static final int Widget_Compat_NotificationActionText = 2131624318;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131558537;

        private string() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361859;
        public static final int notification_action_tombstone = 2131361860;
        public static final int notification_template_custom_big = 2131361867;
        public static final int notification_template_icon_group = 2131361868;
        public static final int notification_template_part_chronometer = 2131361872;
        public static final int notification_template_part_time = 2131361873;

        private layout() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296266;

        private integer() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230737;
        public static final int action_image = 2131230738;
        public static final int action_text = 2131230744;
        public static final int actions = 2131230745;
        public static final int async = 2131230759;
        public static final int blocking = 2131230764;
        public static final int chronometer = 2131230793;
        public static final int forever = 2131230857;
        public static final int icon = 2131230867;
        public static final int icon_group = 2131230868;
        public static final int info = 2131230881;
        public static final int italic = 2131230885;
        public static final int line1 = 2131230915;
        public static final int line3 = 2131230916;
        public static final int normal = 2131230944;
        public static final int notification_background = 2131230945;
        public static final int notification_main_column = 2131230946;
        public static final int notification_main_column_container = 2131230947;
        public static final int right_icon = 2131230969;
        public static final int right_side = 2131230970;
        public static final int text = 2131231037;
        public static final int text2 = 2131231038;
        public static final int time = 2131231052;
        public static final int title = 2131231053;

        private id() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165396;
        public static final int notification_bg = 2131165397;
        public static final int notification_bg_low = 2131165398;
        public static final int notification_bg_low_normal = 2131165399;
        public static final int notification_bg_low_pressed = 2131165400;
        public static final int notification_bg_normal = 2131165401;
        public static final int notification_bg_normal_pressed = 2131165402;
        public static final int notification_icon_background = 2131165403;
        public static final int notification_template_icon_bg = 2131165404;
        public static final int notification_template_icon_low_bg = 2131165405;
        public static final int notification_tile_bg = 2131165406;
        public static final int notify_panel_notification_icon_bg = 2131165407;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099747;
        public static final int compat_button_inset_vertical_material = 2131099748;
        public static final int compat_button_padding_horizontal_material = 2131099749;
        public static final int compat_button_padding_vertical_material = 2131099750;
        public static final int compat_control_corner_material = 2131099751;
        public static final int notification_action_icon_size = 2131099805;
        public static final int notification_action_text_size = 2131099806;
        public static final int notification_big_circle_margin = 2131099807;
        public static final int notification_content_margin_start = 2131099808;
        public static final int notification_large_icon_height = 2131099809;
        public static final int notification_large_icon_width = 2131099810;
        public static final int notification_main_column_padding_top = 2131099811;
        public static final int notification_media_narrow_margin = 2131099812;
        public static final int notification_right_icon_size = 2131099813;
        public static final int notification_right_side_padding_top = 2131099814;
        public static final int notification_small_icon_background_padding = 2131099815;
        public static final int notification_small_icon_size_as_large = 2131099816;
        public static final int notification_subtext_size = 2131099817;
        public static final int notification_top_pad = 2131099818;
        public static final int notification_top_pad_large_text = 2131099819;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034231;
        public static final int notification_icon_bg_color = 2131034232;
        public static final int ripple_material_light = 2131034243;
        public static final int secondary_text_default_material_light = 2131034245;

        private color() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class attr {
        public static final int font = 2130903220;
        public static final int fontProviderAuthority = 2130903222;
        public static final int fontProviderCerts = 2130903223;
        public static final int fontProviderFetchStrategy = 2130903224;
        public static final int fontProviderFetchTimeout = 2130903225;
        public static final int fontProviderPackage = 2130903226;
        public static final int fontProviderQuery = 2130903227;
        public static final int fontStyle = 2130903228;
        public static final int fontWeight = 2130903229;

        private attr() {
        }
    }
}
