package com.belrevex.oversea.opins;

public final class R {

    private R() {
    }

    public static final class id {
        public static final int view_tree_lifecycle_owner = 0x7f0802e9;

        private id() {
        }
    }

    public static final class style {
        public static final int WhiteBackgroundDialogTheme = 0x7f100204;
        public static final int WhiteBackgroundTheme = 0x7f100205;

        private style() {
        }
    }
}
