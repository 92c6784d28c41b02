/*
 * Holds one footer's optional settings: font size and colors as strings, null when unset, plus a
 * map from link key to Uri. The map is created empty, and getHyperlink returns that same map, so
 * callers see and can change its entries.
 */
package com.cytalia.icewall.smartotp.customize;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FooterParams {
    private String fontSize;
    private String fontTextColor;
    private String fontLinkColor;
    private Map<String, Uri> hyperlink;

    public FooterParams() {
        this.fontSize = null;
        this.fontTextColor = null;
        this.fontLinkColor = null;
        this.hyperlink = new HashMap<>();
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontTextColor(String fontTextColor) {
        this.fontTextColor = fontTextColor;
    }

    public String getFontTextColor() {
        return fontTextColor;
    }

    public void setFontLinkColor(String fontLinkColor) {
        this.fontLinkColor = fontLinkColor;
    }

    public String getFontLinkColor() {
        return fontLinkColor;
    }

    /**
     * A duplicate key replaces the earlier Uri, since HashMap.put overwrites.
     */
    public void setHyperLink(String key, Uri value) {
        this.hyperlink.put(key, value);
    }

    public Map<String, Uri> getHyperlink() {
        return this.hyperlink;
    }
}
