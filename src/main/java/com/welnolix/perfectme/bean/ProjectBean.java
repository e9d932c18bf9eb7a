package com.welnolix.perfectme.bean;

/**
 * The saved edit project as written to project_file.json: the theme plus either an image or a
 * video project. type is 1 for an image project and 2 for a video project.
 */
public class ProjectBean {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Defaults to 0 when unset, which is neither image nor video, so both isImage and isVideo
     * return false.
     */
    private int type;
    private String theme;
    /**
     * Nothing here ties these beans to type: both or neither may be set, so check type and null
     * before use.
     */
    private ImageProjectBean imageProjectBean;
    private VideoProjectBean videoProjectBean;

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    public boolean isVideo() {
        return type == TYPE_VIDEO;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public ImageProjectBean getImageProjectBean() {
        return imageProjectBean;
    }

    public void setImageProjectBean(ImageProjectBean imageProjectBean) {
        this.imageProjectBean = imageProjectBean;
    }

    public VideoProjectBean getVideoProjectBean() {
        return videoProjectBean;
    }

    public void setVideoProjectBean(VideoProjectBean videoProjectBean) {
        this.videoProjectBean = videoProjectBean;
    }
}
