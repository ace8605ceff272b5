/*
 * Holds one video's data as plain strings, with a getter and a setter per field. Nothing is
 * validated or converted, so each value stays exactly as set, including null, until it is
 * replaced.
 */
package com.sytevio.sony_dpj_android.home.tab_f.video;

public class VideoInfo {
    private String video_id;
    private String video_url;           //视频url
    private String video_name;     //视频名
    private String video_detail;     //视频简介
    private String share_video_url;                //分享视频播放页地址
    private String share_image_url;     //分享视频缩略图

    /**
     * is_favorites and update are kept as raw text; nothing here parses them, so callers must
     * compare the strings themselves.
     */
    private String is_favorites;
    private String update;

    private String video_img;     //视频图片

    /**
     * Getters return the stored reference as it is, and setters overwrite it without any check, so
     * an object can be filled in any order.
     */
    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getVideo_detail() {
        return video_detail;
    }

    public void setVideo_detail(String video_detail) {
        this.video_detail = video_detail;
    }

    public String getShare_video_url() {
        return share_video_url;
    }

    public void setShare_video_url(String share_video_url) {
        this.share_video_url = share_video_url;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public String getIs_favorites() {
        return is_favorites;
    }

    public void setIs_favorites(String is_favorites) {
        this.is_favorites = is_favorites;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getVideo_img() {
        return video_img;
    }

    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }
}
