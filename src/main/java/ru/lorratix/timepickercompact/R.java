package ru.lorratix.timepickercompact;

public final class R {

    public static final class string {

        public static int app_name = 0x7f110021;

        private string() {
        }
    }

    private R() {
    }
}
