// Stand-in for the iQIYI ad SDK: an image of a native ad.
package com.mcto.sspsdk;

public final class QyImage {
    private final String httpUrl;

    QyImage(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public String getHttpUrl() {
        return httpUrl;
    }
}
