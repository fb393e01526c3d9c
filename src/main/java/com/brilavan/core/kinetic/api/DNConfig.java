/*
 * An immutable set of SDK switches assembled by its Builder. Logging defaults to off, and the
 * update, phone-state, location, lifecycle and tracking switches default to on. Apart from
 * withLog, the builder methods can only turn a switch off. build copies the builder's current
 * values into a new instance, so a builder can be reused without affecting configs already built.
 */
package com.brilavan.core.kinetic.api;

public final class DNConfig {
    private final boolean withLog;
    private final boolean autoUpdate;
    private final boolean allowPhoneState;
    private final boolean allowLocation;
    private final boolean autoLiftcycle;
    private final boolean autoTrack;

    public boolean isAutoLiftcycle() {
        return autoLiftcycle;
    }

    public boolean isAutoTrack() {
        return autoTrack;
    }

    public boolean ismAllowLocation() {
        return allowLocation;
    }

    public boolean ismAllowPhoneState() {
        return allowPhoneState;
    }

    public boolean ismAutoUpdate() {
        return autoUpdate;
    }

    public boolean ismWithLog() {
        return withLog;
    }

    /**
     * Private, so instances only come from Builder.build; each field is copied from the builder at
     * that moment.
     */
    private DNConfig(Builder builder) {
        withLog = builder.withLog;

        autoUpdate = builder.autoUpdate;
        allowPhoneState = builder.allowPhoneState;
        allowLocation = builder.allowLocation;
        autoLiftcycle = builder.autoLiftcycle;
        autoTrack = builder.autoTrack;
    }

    public static final class Builder {
        /**
         * Off unless withLog(true) is called.
         */
        private boolean withLog = false;

        /**
         * All five remaining switches start true and can only be cleared.
         */
        private boolean autoUpdate = true;
        private boolean allowPhoneState = true;
        private boolean allowLocation = true;
        private boolean autoLiftcycle = true;
        private boolean autoTrack = true;

        public Builder() {
        }

        public Builder withLog(boolean enablePrintLog) {
            this.withLog = enablePrintLog;
            return this;
        }

        public Builder disallowAutoUpdate() {
            this.autoUpdate = false;
            return this;
        }

        public Builder disallowPhoneState() {
            this.allowPhoneState = false;
            return this;
        }

        public Builder disallowLocation() {
            this.allowLocation = false;
            return this;
        }

        public Builder disAutoLiftcycle() {
            this.autoLiftcycle = false;
            return this;
        }

        public Builder disAutoTrack() {
            this.autoTrack = false;
            return this;
        }

        /**
         * Creates a fresh snapshot; later builder calls do not change configs already returned.
         */
        public DNConfig build() {
            return new DNConfig(this);
        }

        /**
         * Returns the same builder, with no copy made.
         */
        public Builder self() {
            return this;
        }

    }
}
