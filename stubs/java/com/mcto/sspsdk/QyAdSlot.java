// Stand-in for the iQIYI ad SDK: an ad request; the code id, ad count, timeout and orientation are read.
package com.mcto.sspsdk;

public final class QyAdSlot {
    String codeId;
    int adCount = 1;
    /** 0 means no timeout. */
    int timeout;
    int orientation;

    public static Builder newQyBannerAdSlot() {
        return new Builder();
    }

    public static Builder newQyAdSlot() {
        return new Builder();
    }

    public static Builder newQyAwardAdSlot() {
        return new Builder();
    }

    public static Builder newQyNativeAdSlot() {
        return new Builder();
    }

    public static Builder newQySplashAdSlot() {
        return new Builder();
    }

    public static final class Builder {
        private final QyAdSlot slot = new QyAdSlot();

        public Builder codeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder adCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder bannerStyle(QyBannerStyle style) {
            return this;
        }

        public Builder timeout(int timeoutMillis) {
            slot.timeout = timeoutMillis;
            return this;
        }

        public Builder rewardVideoAdOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder rewardAmount(int amount) {
            return this;
        }

        public Builder rewardTips(String tips) {
            return this;
        }

        public Builder adType(int adType) {
            return this;
        }

        public Builder supportPreRequest(boolean support) {
            return this;
        }

        public QyAdSlot build() {
            return slot;
        }
    }
}
