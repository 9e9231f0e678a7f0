/*
 * Describes one preview item: a position index, title texts, a name, a source URL and local path,
 * a description, a pixel size, and two Bitmaps for the full image and a thumbnail. The
 * five-argument constructor fills it from a URL and texts, while the no-argument one leaves every
 * field at its default for filling through setters.
 */
package app.entity;

import android.graphics.Bitmap;

public class PreviewInfo {
    private int index;
    private String title;
    private String subtitle;
    private String name;
    private String url;
    private String path;
    private String description;
    private int width;
    private int height;

    private Bitmap image;
    private Bitmap thumbnail;

    public PreviewInfo() {

    }

    /**
     * The URL also seeds path, so both start equal until setPath or setUrl changes one of them.
     * The title goes to name and the subtitle to description, leaving the title and subtitle
     * fields null; for example, new PreviewInfo(u, "A", "B", 640, 480) gives getName() "A" and
     * getTitle() null.
     */
    public PreviewInfo(String url, String title, String subtitle, int width, int height) {
        this.url = url;
        this.path = url;
        this.name = title;
        this.description = subtitle;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }
}
