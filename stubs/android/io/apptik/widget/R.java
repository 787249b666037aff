// Stand-in for the R class of MultiSlider 1.2 (package io.apptik.widget), which the build does not
// generate: its aapt run names the library's package io.apptik.widget.multislider. The library's
// resources are merged into the app's, so each member is the app's id of the same name. Drop this
// file once the build generates io.apptik.widget.R itself.
package io.apptik.widget;

public final class R {
    public static final class attr {
        public static int multiSliderStyle = com.bralerio.R.attr.multiSliderStyle;
    }

    public static final class drawable {
        public static int multislider_scrubber_control_selector_holo_light = com.bralerio.R.drawable.multislider_scrubber_control_selector_holo_light;
        public static int multislider_scrubber_primary_holo = com.bralerio.R.drawable.multislider_scrubber_primary_holo;
        public static int multislider_scrubber_track_holo_light = com.bralerio.R.drawable.multislider_scrubber_track_holo_light;
    }

    public static final class styleable {
        public static int[] MultiSlider = com.bralerio.R.styleable.MultiSlider;
        public static int MultiSlider_android_thumb = com.bralerio.R.styleable.MultiSlider_android_thumb;
        public static int MultiSlider_android_thumbOffset = com.bralerio.R.styleable.MultiSlider_android_thumbOffset;
        public static int MultiSlider_android_track = com.bralerio.R.styleable.MultiSlider_android_track;
        public static int MultiSlider_drawThumbsApart = com.bralerio.R.styleable.MultiSlider_drawThumbsApart;
        public static int MultiSlider_mirrorForRTL = com.bralerio.R.styleable.MultiSlider_mirrorForRTL;
        public static int MultiSlider_range = com.bralerio.R.styleable.MultiSlider_range;
        public static int MultiSlider_range1 = com.bralerio.R.styleable.MultiSlider_range1;
        public static int MultiSlider_range1Color = com.bralerio.R.styleable.MultiSlider_range1Color;
        public static int MultiSlider_range2 = com.bralerio.R.styleable.MultiSlider_range2;
        public static int MultiSlider_range2Color = com.bralerio.R.styleable.MultiSlider_range2Color;
        public static int MultiSlider_rangeColor = com.bralerio.R.styleable.MultiSlider_rangeColor;
        public static int MultiSlider_scaleMax = com.bralerio.R.styleable.MultiSlider_scaleMax;
        public static int MultiSlider_scaleMin = com.bralerio.R.styleable.MultiSlider_scaleMin;
        public static int MultiSlider_scaleStep = com.bralerio.R.styleable.MultiSlider_scaleStep;
        public static int MultiSlider_stepsThumbsApart = com.bralerio.R.styleable.MultiSlider_stepsThumbsApart;
        public static int MultiSlider_thumbColor = com.bralerio.R.styleable.MultiSlider_thumbColor;
        public static int MultiSlider_thumbNumber = com.bralerio.R.styleable.MultiSlider_thumbNumber;
        public static int MultiSlider_trackColor = com.bralerio.R.styleable.MultiSlider_trackColor;
    }
}
