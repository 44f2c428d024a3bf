package com.calvifen.common.util;

public final class R {

    public static final class anim {
        public static final int push_left_out = 0x7f04000e;
        public static final int push_right_out = 0x7f04000f;
    }
}
