/*
 * Immutable dialog settings made through the nested Builder. build() copies the builder's current
 * values into a new object, so one builder can make several option sets, and changing it
 * afterwards leaves those already built untouched.
 */
package com.ixtavio.cmn.ui.widget.dialog.options;

public class DialogOptions {

    public final int theme;
    public final boolean cancelable;
    public final boolean canceledOnTouchOutside;

    private DialogOptions(Builder b) {
        theme = b.theme;
        cancelable = b.cancelable;
        canceledOnTouchOutside = b.canceledOnTouchOutside;
    }

    public static class Builder {
        /**
         * The theme stays 0 when setTheme is never called.
         */
        private int theme;
        /**
         * Both flags default to true until the setters change them.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public DialogOptions build() {
            return new DialogOptions(this);
        }
    }
}
