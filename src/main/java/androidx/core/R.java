package androidx.core;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099772;
        public static final int notification_bg_low_normal = 2131099775;
        public static final int notification_bg_low_pressed = 2131099776;
        public static final int notification_bg_normal = 2131099777;
        public static final int notification_bg_normal_pressed = 2131099778;
        public static final int notification_tile_bg = 2131099782;
        public static final int notify_panel_notification_icon_bg = 2131099783;
        public static final int notification_icon_background = 2131099779;
        public static final int notification_template_icon_bg = 2131099780;
        public static final int notification_template_icon_low_bg = 2131099781;
        public static final int notification_bg = 2131099773;
        public static final int notification_bg_low = 2131099774;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034192;
        public static final int compat_button_inset_vertical_material = 2131034193;
        public static final int compat_button_padding_horizontal_material = 2131034194;
        public static final int compat_button_padding_vertical_material = 2131034195;
        public static final int compat_control_corner_material = 2131034196;
        public static final int notification_action_icon_size = 2131034211;
        public static final int notification_action_text_size = 2131034212;
        public static final int notification_content_margin_start = 2131034214;
        public static final int notification_large_icon_height = 2131034215;
        public static final int notification_main_column_padding_top = 2131034217;
        public static final int notification_media_narrow_margin = 2131034218;
        public static final int notification_right_side_padding_top = 2131034220;
        public static final int compat_notification_large_icon_max_width = 2131034198;
        public static final int notification_big_circle_margin = 2131034213;
        public static final int notification_large_icon_width = 2131034216;
        public static final int notification_right_icon_size = 2131034219;
        public static final int compat_notification_large_icon_max_height = 2131034197;
        public static final int notification_small_icon_background_padding = 2131034221;
        public static final int notification_small_icon_size_as_large = 2131034222;
        public static final int notification_subtext_size = 2131034223;
        public static final int notification_top_pad = 2131034224;
        public static final int notification_top_pad_large_text = 2131034225;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_icon_bg_color = 2130968663;
        public static final int ripple_material_light = 2130968675;
        public static final int secondary_text_default_material_light = 2130968677;
        public static final int notification_action_color_filter = 2130968662;

        private color() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {
        }
    }

    public static final class id {
        public static final int async = 2131165216;
        public static final int blocking = 2131165220;
        public static final int forever = 2131165257;
        public static final int icon_group = 2131165265;
        public static final int italic = 2131165273;
        public static final int normal = 2131165291;
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int chronometer = 2131165229;
        public static final int icon = 2131165264;
        public static final int title = 2131165353;
        public static final int line3 = 2131165277;
        public static final int text = 2131165347;
        public static final int info = 2131165270;
        public static final int line1 = 2131165276;
        public static final int notification_background = 2131165292;
        public static final int notification_main_column = 2131165293;
        public static final int notification_main_column_container = 2131165294;
        public static final int right_icon = 2131165309;
        public static final int right_side = 2131165310;
        public static final int tag_transition_group = 2131165344;
        public static final int text2 = 2131165348;
        public static final int time = 2131165351;
        public static final int tag_unhandled_key_event_manager = 2131165345;
        public static final int tag_unhandled_key_listeners = 2131165346;

        private id() {
        }
    }

    public static final class layout {
        public static final int notification_template_icon_group = 2131296301;
        public static final int notification_template_part_chronometer = 2131296305;
        public static final int notification_template_part_time = 2131296306;
        public static final int notification_action = 2131296292;
        public static final int notification_action_tombstone = 2131296293;
        public static final int notification_template_custom_big = 2131296300;

        private layout() {
        }
    }

    public static final class attr {
        public static final int alpha = 2130837543;
        public static final int font = 2130837629;
        public static final int fontProviderAuthority = 2130837631;
        public static final int fontProviderCerts = 2130837632;
        public static final int fontProviderFetchStrategy = 2130837633;
        public static final int fontProviderFetchTimeout = 2130837634;
        public static final int fontProviderPackage = 2130837635;
        public static final int fontProviderQuery = 2130837636;
        public static final int fontStyle = 2130837637;
        public static final int fontVariationSettings = 2130837638;
        public static final int fontWeight = 2130837639;
        public static final int ttcIndex = 2130837826;

        private attr() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131558636;
        public static final int TextAppearance_Compat_Notification_Info = 2131558637;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558639;
        public static final int TextAppearance_Compat_Notification_Time = 2131558642;
        public static final int TextAppearance_Compat_Notification_Title = 2131558644;
        public static final int Widget_Compat_NotificationActionContainer = 2131558749;
        public static final int Widget_Compat_NotificationActionText = 2131558750;

        private style() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131493031;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] GradientColor;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] GradientColorItem;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;

        private styleable() {
        }

        static {
            int[] array = new int[3];
            array[0] = 16843173;
            array[1] = 16843551;
            array[2] = 2130837543;
            ColorStateListItem = array;
            array = new int[6];
            array[0] = 2130837631;
            array[1] = 2130837632;
            array[2] = 2130837633;
            array[3] = 2130837634;
            array[4] = 2130837635;
            array[5] = 2130837636;
            FontFamily = array;
            array = new int[10];
            array[0] = 16844082;
            array[1] = 16844083;
            array[2] = 16844095;
            array[3] = 16844143;
            array[4] = 16844144;
            array[5] = 2130837629;
            array[6] = 2130837637;
            array[7] = 2130837638;
            array[8] = 2130837639;
            array[9] = 2130837826;
            FontFamilyFont = array;
            array = new int[12];
            array[0] = 16843165;
            array[1] = 16843166;
            array[2] = 16843169;
            array[3] = 16843170;
            array[4] = 16843171;
            array[5] = 16843172;
            array[6] = 16843265;
            array[7] = 16843275;
            array[8] = 16844048;
            array[9] = 16844049;
            array[10] = 16844050;
            array[11] = 16844051;
            GradientColor = array;
            array = new int[2];
            array[0] = 16843173;
            array[1] = 16844052;
            GradientColorItem = array;
        }
    }
}
