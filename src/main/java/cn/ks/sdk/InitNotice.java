/*
 * Gson target for the init reply's init_notice object. SdkApiImpl.init shows its image, title and
 * content through DialogHelper whenever the object is present; a missing object leaves the field
 * null and shows nothing.
 */
package cn.ks.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * The notice the init reply may carry: an image that opens a page when clicked.
 */
public class InitNotice {
    private String id;
    @SerializedName("url_type")
    private String urlType;
    private String url;
    @SerializedName("image_url")
    private String imageUrl;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
