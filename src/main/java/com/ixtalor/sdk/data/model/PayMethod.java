/*
 * Immutable row that can only be built through Builder. newBuilder fixes the mode, the setters
 * fill in icon, title and checked, and build copies those values into a new PayMethod. Values that
 * are never set stay null or false.
 */
package com.ixtalor.sdk.data.model;

import android.graphics.drawable.Drawable;

/**
 * One row of the pay method list. Mode 3 is Alipay, mode 1 WeChat.
 */
public class PayMethod {
    private final int mode;
    private final Drawable icon;
    private final String title;
    /**
     * Fixed at build time; changing the selection means building a new row.
     */
    private final boolean checked;

    private PayMethod(Builder builder) {
        this.mode = builder.mode;
        this.icon = builder.icon;
        this.title = builder.title;
        this.checked = builder.checked;
    }

    public static Builder newBuilder(int mode) {
        return new Builder(mode);
    }

    public int getMode() {
        return mode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public static class Builder {
        private final int mode;
        private Drawable icon;
        private String title;
        private boolean checked;

        /**
         * Private, so newBuilder is the only way to get a Builder.
         */
        private Builder(int mode) {
            this.mode = mode;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        /**
         * Each call makes a new row from the builder's current values, so one builder can produce
         * several rows.
         */
        public PayMethod build() {
            return new PayMethod(this);
        }
    }
}
