package com.alvirel.croplib;

public final class R {

    public static final class attr {
        public static final int ucrop_aspect_ratio_x = 2130771968;
        public static final int ucrop_aspect_ratio_y = 2130771969;
        public static final int ucrop_dimmed_color = 2130771972;
        public static final int ucrop_frame_color = 2130771979;
        public static final int ucrop_frame_stroke_size = 2130771978;
        public static final int ucrop_grid_color = 2130771974;
        public static final int ucrop_grid_column_count = 2130771976;
        public static final int ucrop_grid_row_count = 2130771975;
        public static final int ucrop_grid_stroke_size = 2130771973;
        public static final int ucrop_oval_dimmed_layer = 2130771971;
        public static final int ucrop_show_frame = 2130771980;
        public static final int ucrop_show_grid = 2130771977;
        public static final int ucrop_show_oval_crop_frame = 2130771970;
    }

    public static final class color {
        public static final int ucrop_color_crop_background = 2131034118;
        public static final int ucrop_color_default_crop_frame = 2131034120;
        public static final int ucrop_color_default_crop_grid = 2131034119;
        public static final int ucrop_color_default_dimmed = 2131034121;
        public static final int ucrop_color_default_logo = 2131034122;
        public static final int ucrop_color_progress_wheel_line = 2131034117;
        public static final int ucrop_color_statusbar = 2131034113;
        public static final int ucrop_color_title = 2131034114;
        public static final int ucrop_color_toolbar = 2131034112;
        public static final int ucrop_color_widget_background = 2131034115;
        public static final int ucrop_color_widget_text = 2131034116;
        public static final int ucrop_darkgray = 2131034123;
    }

    public static final class drawable {
        public static final int black_transp_circ_ripple = 2130837507;
        public static final int ic_launcher = 2130837530;
        public static final int ucrop_ic_angle = 2130837597;
        public static final int ucrop_ic_crop = 2130837598;
        public static final int ucrop_ic_cross = 2130837599;
        public static final int ucrop_ic_done = 2130837600;
        public static final int ucrop_ic_next = 2130837601;
        public static final int ucrop_ic_reset = 2130837602;
        public static final int ucrop_ic_rotate = 2130837603;
        public static final int ucrop_ic_rotate_left = 2130837604;
        public static final int ucrop_ic_scale = 2130837605;
        public static final int ucrop_shadow_upside = 2130837606;
    }

    public static final class anim {
        public static final int ucrop_fade_in = 2130968583;
    }

    public static final class layout {
        public static final int activity_ucrop = 2130903057;
        public static final int ucrop_view = 2130903081;
    }

    public static final class style {
        public static final int crop_item_text = 2131165184;
    }

    public static final class id {
        public static final int discard = 2131230831;
        public static final int image_view_crop = 2131230913;
        public static final int rotateLeft = 2131230832;
        public static final int rotateRight = 2131230833;
        public static final int save = 2131230834;
        public static final int ucrop = 2131230830;
        public static final int ucrop_frame = 2131230829;
        public static final int view_overlay = 2131230914;
    }

    public static final class styleable {
        public static final int ucrop_UCropView_ucrop_aspect_ratio_x = 0;
        public static final int ucrop_UCropView_ucrop_aspect_ratio_y = 1;
        public static final int ucrop_UCropView_ucrop_dimmed_color = 4;
        public static final int ucrop_UCropView_ucrop_frame_color = 11;
        public static final int ucrop_UCropView_ucrop_frame_stroke_size = 10;
        public static final int ucrop_UCropView_ucrop_grid_color = 6;
        public static final int ucrop_UCropView_ucrop_grid_column_count = 8;
        public static final int ucrop_UCropView_ucrop_grid_row_count = 7;
        public static final int ucrop_UCropView_ucrop_grid_stroke_size = 5;
        public static final int ucrop_UCropView_ucrop_oval_dimmed_layer = 3;
        public static final int ucrop_UCropView_ucrop_show_frame = 12;
        public static final int ucrop_UCropView_ucrop_show_grid = 9;
        public static final int ucrop_UCropView_ucrop_show_oval_crop_frame = 2;
        public static final int[] ucrop_UCropView = {R.attr.ucrop_aspect_ratio_x, R.attr.ucrop_aspect_ratio_y, R.attr.ucrop_show_oval_crop_frame, R.attr.ucrop_oval_dimmed_layer, R.attr.ucrop_dimmed_color, R.attr.ucrop_grid_stroke_size, R.attr.ucrop_grid_color, R.attr.ucrop_grid_row_count, R.attr.ucrop_grid_column_count, R.attr.ucrop_show_grid, R.attr.ucrop_frame_stroke_size, R.attr.ucrop_frame_color, R.attr.ucrop_show_frame};
    }

    public static final class dimen {
        public static final int ucrop_default_crop_frame_stoke_width = 2131099661;
        public static final int ucrop_default_crop_grid_stoke_width = 2131099660;
        public static final int ucrop_title_height = 2131099662;
        public static final int ucrop_height_crop_aspect_ratio_text = 2131099659;
        public static final int ucrop_height_divider_shadow = 2131099655;
        public static final int ucrop_height_horizontal_wheel_progress_line = 2131099650;
        public static final int ucrop_padding_crop_frame = 2131099648;
        public static final int ucrop_size_dot_scale_text_view = 2131099649;
        public static final int ucrop_size_wrapper_rotate_button = 2131099658;
        public static final int ucrop_margin_horizontal_wheel_progress_line = 2131099652;
        public static final int ucrop_width_horizontal_wheel_progress_line = 2131099651;
        public static final int ucrop_height_wrapper_controls = 2131099653;
        public static final int ucrop_height_wrapper_states = 2131099654;
        public static final int ucrop_text_size_widget_text = 2131099656;
        public static final int ucrop_margit_top_widget_text = 2131099657;
    }
}
