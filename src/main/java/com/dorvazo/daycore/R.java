package com.dorvazo.daycore;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static int black = 0x7f020002;
        public static int purple_200 = 0x7f020009;
        public static int purple_500 = 0x7f02000a;
        public static int purple_700 = 0x7f02000b;
        public static int teal_200 = 0x7f02000d;
        public static int teal_700 = 0x7f02000e;
        public static int white = 0x7f020011;
    }
    public static final class dimen {
        private dimen() {}
        public static int fab_margin = 0x7f030007;
        public static int fragment_horizontal_margin = 0x7f030008;
        public static int item_transform_image_length = 0x7f030009;
        public static int reflow_text_block_horizontal_gap = 0x7f030019;
        public static int reflow_text_block_max_percent = 0x7f03001a;
        public static int reflow_text_description_size = 0x7f03001b;
        public static int reflow_text_title_size = 0x7f03001c;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_background = 0x7f080001;
        public static int ic_launcher_foreground = 0x7f080002;
        public static int ic_launcher_round = 0x7f080003;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
    }
    public static final class style {
        private style() {}
        public static int Theme_Daycore = 0x7f0a000f;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f0c0000;
        public static int data_extraction_rules = 0x7f0c0001;
    }
}
