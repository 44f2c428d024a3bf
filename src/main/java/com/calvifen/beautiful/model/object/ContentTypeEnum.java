/*
 * Maps content type strings to enum values, with getContentType falling back to TEXT.
 */
package com.calvifen.beautiful.model.object;

public enum ContentTypeEnum {
    IMAGE("image"),
    VIDEO("video"),
    TEXT("text"),
    EMBED("embed"),
    EMBEDFB("embedfb");

    private final String type;

    ContentTypeEnum(String type) {
        this.type = type;
    }

    public static ContentTypeEnum getContentType(String contentTypeString) {
        // Matching is exact and case-sensitive, so "Video", an unknown string or null all return
        // TEXT.
        ContentTypeEnum res = TEXT;
        for (ContentTypeEnum cte : ContentTypeEnum.values()) {
            if (cte.getType().equals(contentTypeString)) {
                res = cte;
                break;
            }
        }
        return res;
    }

    public String getType() {
        return type;
    }
}
