package com.fenvevan.flowsdk.entity;

/**
 * One share image to make: the background image, the head and QR code drawn on it, the title and
 * content beside the head, whether to make it again even when cached, and the uid it is saved for.
 */
public class ShareImageEntity {
    private String content = "";
    private String headUrl = "";
    private String imageUrl = "";
    private String title = "";
    private String qrCodeUrl = "";
    private boolean download = false;
    private String uid = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
