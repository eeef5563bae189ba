package com.rennotia.activity;

public final class R {
    public static final class styleable {
        public static final int[] BICircleImageView = {
            0x7f010000, 0x7f010001
        };
        public static final int[] BIRoundTextView = {
            0x7f010005, 0x7f010006
        };
        public static final int[] NumberPicker = {
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011
        };
        public static final int[] RippleView = {
            0x7f010002, 0x7f010003, 0x7f010004
        };
    }
}
