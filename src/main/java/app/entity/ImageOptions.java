/*
 * Holds the options and results of an image operation as plain mutable fields: dimensions and a
 * size limit, quality, compression and sample size, rotation and orientation, a duration and a
 * timeout, the animated, cropped and visible flags, a MIME type, a label and a Bitmap. Every field
 * has a getter and a setter that store and return the value unchanged, with no checks or defaults
 * beyond Java's zero, false and null.
 */
package app.entity;

import android.graphics.Bitmap;

public class ImageOptions {

    /**
     * Nothing clamps these ints, so a 0 read back may simply mean the setter was never called.
     */
    private int maxSize;
    private int width;
    private int height;
    private int quality;
    private int duration;
    /**
     * Rotation and orientation are separate fields, and neither setter updates the other.
     */
    private int rotation;
    private int sampleSize;
    private int compression;
    private int timeout;
    /**
     * The three flags stay false until set.
     */
    private boolean animated;
    private boolean cropped;
    private boolean visible;
    private String mimeType;
    private String label;
    /**
     * The setter stores the reference as given and does not copy or recycle the bitmap.
     */
    private Bitmap bitmap;
    private int orientation;

    public int getSampleSize() {
        return sampleSize;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public String getLabel() {
        return label;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getWidth() {
        return width;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCompression() {
        return compression;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getDuration() {
        return duration;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getHeight() {
        return height;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getQuality() {
        return quality;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isCropped() {
        return cropped;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isAnimated() {
        return animated;
    }
}
