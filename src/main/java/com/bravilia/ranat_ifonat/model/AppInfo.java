/*
 * Plain data holder for one listed app: its title, description, package name, icon URL and link.
 * Each field has a getter and setter with no checks, so any of them may be null.
 */
package com.bravilia.ranat_ifonat.model;

public class AppInfo {

    private String title;

    private String description;

    private String packageName;

    /**
     * When this is null or empty, AppAdapter clears the row's icon instead of loading an image.
     */
    private String imageUrl;

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
