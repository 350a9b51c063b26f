// Stand-in for Connect SDK's MediaInfo (com.connectsdk, not served): what to play on a TV.
package com.connectsdk.core;

/**
 * Unlike Connect SDK's MediaInfo, this stub has no getters, so built values can't be read back.
 */
public class MediaInfo {
    private final String url;
    private final String mimeType;
    private String title;
    private String description;
    private String icon;
    private SubtitleInfo subtitleInfo;

    private MediaInfo(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String url, String mimeType) {
            info = new MediaInfo(url, mimeType);
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            info.description = description;
            return this;
        }

        public Builder setIcon(String icon) {
            info.icon = icon;
            return this;
        }

        public Builder setSubtitleInfo(SubtitleInfo subtitleInfo) {
            info.subtitleInfo = subtitleInfo;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
