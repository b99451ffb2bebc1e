package com.dorsaza.rangeseekbar;

public final class R {
    public static final class attr {
        public static final int absoluteMaxValue = 0x7f010001;
        public static final int absoluteMinValue = 0x7f010000;
        public static final int singleThumb = 0x7f010002;
    }

    public static final class drawable {
        public static final int ic_launcher = 0x7f020015;
        public static final int seek_thumb_disabled = 0x7f020032;
        public static final int seek_thumb_normal = 0x7f020033;
        public static final int seek_thumb_pressed = 0x7f020034;
    }

    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int demo_max_label = 0x7f050002;
        public static final int demo_min_label = 0x7f050001;
    }

    public static final class styleable {
        public static final int RangeSeekBar_absoluteMaxValue = 1;
        public static final int RangeSeekBar_absoluteMinValue = 0;
        public static final int RangeSeekBar_singleThumb = 2;
        public static final int[] RangeSeekBar = {
        	0x7f010000, 0x7f010001, 0x7f010002
        };
    }
}
