/*
 * Plain holder for one drawer row: label, detail text, key and icon, all set through setters and
 * null until set.
 */
package ej.easyfone.easynote.model;

import android.graphics.drawable.Drawable;

/**
 * 抽屉的item项
 */
public class DrawerItem {
    /**
     * 标签文字
     */
    private String label;
    /**
     * 细节文字
     */
    private String detail;
    /**
     * item 对应的 key
     */
    private String key;
    /**
     * 图标
     */
    private Drawable icon;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * The icon is left out; a row with only a key set prints as that key followed by ",null,null".
     */
    @Override
    public String toString() {
        return key + "," + label + "," + detail;
    }
}
