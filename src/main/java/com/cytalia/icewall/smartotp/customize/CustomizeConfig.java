/*
 * Reads the R.xml.smart_otp_env resource once per process into a singleton. The singleton holds
 * feature switches, the login URL, the OTP interval default, the browser package, colors and the
 * settings of three footers. The constructor walks the pull-parser events: a START_TAG for a
 * setting advances to its text, validates it and, only if valid, replaces the field's default. A
 * footer element sets footerType, so every tag inside it is routed to parseFooterParam for that
 * footer's FooterParams; its END_TAG switches back. The color getters return DEFAULT_COLOR_VALUE
 * when a color is unset or invalid.
 */
package com.cytalia.icewall.smartotp.customize;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.lang3.math.NumberUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomizeConfig {

    // Environment file item keys.
    private static final String SET_SAVEPASS = "set_savepass";
    /**
     * Like the key above, each name must equal the XML element name exactly, case included,
     * because matching uses equals.
     */
    private static final String SET_SWOTP = "set_swotp";
    private static final String SET_URLFIX = "set_urlfix";
    private static final String SET_LOGINURL = "set_loginurl";
    private static final String SET_OTPINTERVAL = "set_otpinterval";
    private static final String SET_OTPDEFAULT = "set_otpdefault";
    private static final String SET_READQR = "set_readqr";
    private static final String SET_BROWSER_PKG = "set_browser_pkg";
    private static final String FOOTER_MENU = "footer_menu";
    private static final String FOOTER_LOGIN = "footer_login";
    private static final String FOOTER_SETTING = "footer_setting";
    private static final String FONT_SIZE = "font_size";
    private static final String FONT_TEXT_COLOR = "font_text_color";
    private static final String FONT_LINK_COLOR = "font_link_color";
    private static final String HYPERLINK = "hyperlink";
    private static final String KEY = "key";
    private static final String STRING = "string";
    private static final String TITLE_BG_COLOR = "title_bg_color";
    private static final String TITLE_TEXT_COLOR = "title_text_color";
    private static final String TITLE_BTN_BG_COLOR = "title_btn_bg_color";
    private static final String TITLE_BTN_BG_TAP_COLOR = "title_btn_bg_tap_color";
    private static final String TITLE_BTN_TEXT_COLOR = "title_btn_text_color";
    private static final String BTN_BG_COLOR = "btn_bg_color";
    private static final String BTN_BG_TAP_COLOR = "btn_bg_tap_color";
    private static final String BTN_TEXT_COLOR = "btn_text_color";


    // Environment file values.
    private static final String ON = "ON";

    // 初期値.
    public static final int DEFAULT_COLOR_VALUE = 0;
    // Footer types: menu, login, setting.
    private static final int MENU = 1;
    /**
     * These are non-zero so they differ from 0, which footerType uses for "outside any footer
     * element".
     */
    private static final int LOGIN = 2;
    private static final int SETTING = 3;

    /**
     * These defaults are kept when the resource lacks an element or its text fails validation:
     * switches on, empty login URL, Const.INTERVAL_30, and no browser package.
     */
    private boolean savepass = true;
    private boolean swotp = true;
    private boolean urlfix = true;
    private String loginurl = "";
    private boolean otpinterval = true;
    private int otpdefault = Const.INTERVAL_30;
    private boolean readqr = true;
    private String browserPkg = null;
    private FooterParams footerMenu = new FooterParams();
    private FooterParams footerLogin = new FooterParams();
    private FooterParams footerSetting = new FooterParams();

    /**
     * Parse state shared with parseFooterParam. key holds the last key element's text until the
     * next string element consumes it. hyperlinkTag is true between the start and end tags of a
     * hyperlink element.
     */
    private String key = null;
    private boolean hyperlinkTag = false;
    private int titleBgColor = DEFAULT_COLOR_VALUE;
    private int titleTextColor = DEFAULT_COLOR_VALUE;
    private int titleBtnBgColor = DEFAULT_COLOR_VALUE;
    private int titleBtnBgTapColor = DEFAULT_COLOR_VALUE;
    private int titleBtnTextColor = DEFAULT_COLOR_VALUE;
    private int btnBgColor = DEFAULT_COLOR_VALUE;
    private int btnBgTapColor = DEFAULT_COLOR_VALUE;
    private int btnTextColor = DEFAULT_COLOR_VALUE;

    private CustomizeConfig(Context context) {
        // The context is used only here to reach the resources and is not stored.
        XmlResourceParser parser = context.getResources().getXml(R.xml.smart_otp_env);
        int event;
        // 0 while outside any footer element; MENU, LOGIN or SETTING while inside one.
        int footerType = 0;
        String option;
        try {
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Footers' parameters.
                        if (parser.getName().equals(FOOTER_MENU)) {
                            footerType = MENU;
                        } else if (parser.getName().equals(FOOTER_LOGIN)) {
                            footerType = LOGIN;
                        } else if (parser.getName().equals(FOOTER_SETTING)) {
                            footerType = SETTING;
                        } else if (footerType == MENU) {
                            parseFooterParam(footerMenu, parser);
                        } else if (footerType == LOGIN) {
                            parseFooterParam(footerLogin, parser);
                        } else if (footerType == SETTING) {
                            parseFooterParam(footerSetting, parser);
                        } else if (parser.getName().equals(SET_SAVEPASS)) {
                            // ID・PW保存機能 有効/無効
                            parser.next();
                            // next() moves from the START_TAG to the element's content. getText
                            // returns null when that event is not text, for example for an empty
                            // element, and isValidOnOff rejects null.
                            option = parser.getText();

                            if (isValidOnOff(option)) {
                                // Only the exact uppercase text ON or OFF is accepted; for
                                // example, "on" leaves the default true.
                                savepass = option.equals(ON);
                            }
                        } else if (parser.getName().equals(SET_SWOTP)) {
                            // ソフトウェアOTP機能 有効/無効
                            parser.next();
                            option = parser.getText();

                            if (isValidOnOff(option)) {
                                swotp = option.equals(ON);
                            }
                        } else if (parser.getName().equals(SET_URLFIX)) {
                            // ログインURL 固定/不定
                            parser.next();
                            option = parser.getText();

                            if (isValidOnOff(option)) {
                                urlfix = option.equals(ON);
                            }
                        } else if (parser.getName().equals(SET_LOGINURL)) {
                            // ログイン画面のURL
                            parser.next();
                            option = parser.getText();

                            // Any non-null text is accepted, whitespace included; the URL's format
                            // is not checked.
                            if (option != null) {
                                loginurl = option;
                            }
                        } else if (parser.getName().equals(SET_OTPINTERVAL)) {
                            // OTP時間の固定/不定
                            parser.next();
                            option = parser.getText();

                            if (isValidOnOff(option)) {
                                otpinterval = option.equals(ON);
                            }
                        } else if (parser.getName().equals(SET_OTPDEFAULT)) {
                            // OTP時間の初期値（30/60）
                            parser.next();
                            option = parser.getText();

                            if (isValidOtpDefault(option)) {
                                // parseInt cannot throw here, because isValidOtpDefault only
                                // passes "30" or "60".
                                otpdefault = Integer.parseInt(option);
                            }
                        } else if (parser.getName().equals(SET_READQR)) {
                            // QRコード読み取り機能 有効/無効
                            parser.next();
                            option = parser.getText();

                            if (isValidOnOff(option)) {
                                readqr = option.equals(ON);
                            }
                        } else if (parser.getName().equals(SET_BROWSER_PKG)) {
                            // OS標準ブラウザ設定
                            parser.next();
                            option = parser.getText();

                            // Empty or missing text leaves browserPkg null.
                            if (option != null && option.length() > 0) {
                                browserPkg = option;
                            }
                        } else if (parser.getName().equals(TITLE_BG_COLOR)) {
                            // カラー（Title部）変更処理
                            parser.next();
                            option = parser.getText();

                            if (isValidColor(option)) {
                                // parseColor cannot throw here, because isValidColor already
                                // required # plus six uppercase hex digits. The result carries
                                // alpha 0xFF, so it never equals DEFAULT_COLOR_VALUE.
                                titleBgColor = Color.parseColor(option);
                            }
                        } else if (parser.getName().equals(TITLE_TEXT_COLOR)) {
                            // カラー（Titleのテキスト部）変更処理
                            parser.next();
                            option = parser.getText();

                            if (isValidColor(option)) {
                                titleTextColor = Color.parseColor(option);
                            }
                        } else if (parser.getName().equals(TITLE_BTN_BG_COLOR)) {
                            // TitleBar背景ボタンのカラー変更処理
                            parser.next();
                            option = parser.getText();

                            if (isValidColor(option)) {
                                titleBtnBgColor = Color.parseColor(option);
                            }
                        } else if (parser.getName().equals(TITLE_BTN_BG_TAP_COLOR)) {
                            // TitleBar背景ボタン(タップ時)のカラー変更処理
                            parser.next();
                            option = parser.getText();

                            if (isValidColor(option)) {
                                titleBtnBgTapColor = Color.parseColor(option);
                            }
                        } else if (parser.getName().equals(TITLE_BTN_TEXT_COLOR)) {
                            // TitleBar背景ボタンのテキストカラー変更処理
                            parser.next();
                            option = parser.getText();

                            if (isValidColor(option)) {
                                titleBtnTextColor = Color.parseColor(option);
                            }
                        } else if (parser.getName().equals(BTN_BG_COLOR)) {
                            // ボタン背景のカラー変更処理
                            parser.next();
                            option = parser.getText();

                            if (isValidColor(option)) {
                                btnBgColor = Color.parseColor(option);
                            }
                        } else if (parser.getName().equals(BTN_BG_TAP_COLOR)) {
                            // ボタン背景(タップ時)のカラー変更処理
                            parser.next();
                            option = parser.getText();

                            if (isValidColor(option)) {
                                btnBgTapColor = Color.parseColor(option);
                            }
                        } else if (parser.getName().equals(BTN_TEXT_COLOR)) {
                            // ボタンのテキストカラー変更処理
                            parser.next();
                            option = parser.getText();

                            if (isValidColor(option)) {
                                btnTextColor = Color.parseColor(option);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Closing the hyperlink element stops later key and string elements from
                        // being read as links.
                        if (parser.getName().equals(HYPERLINK)) {
                            hyperlinkTag = false;
                        } else if (parser.getName().equals(FOOTER_MENU) || parser.getName().equals(FOOTER_LOGIN) || parser.getName().equals(FOOTER_SETTING)) {
                            // Resetting to 0 makes later tags match the top-level settings again.
                            footerType = 0;
                        }
                        break;


                }
                // After a setting's text was consumed above, this call moves on to that element's
                // END_TAG, which the next pass handles.
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error the loop stops. Fields parsed so far keep their values, the
            // rest keep their defaults, and the instance is still created.
            Log.w(Const.TAG, "ERROR - XmlPullParserException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.w(Const.TAG, "ERROR - IOException");
            e.printStackTrace();
        } finally {
            // The parser is closed on every path, including after an exception.
            parser.close();
        }
    }

    /**
     * Applies one child tag of a footer element to params; unknown tags are ignored. Links come as
     * key and string elements inside a hyperlink element. The key text is held in the key field,
     * and the following string text is stored under it as a Uri. So a string with no key before it
     * is dropped, and a repeated key replaces the earlier link.
     */
    private void parseFooterParam(FooterParams params, XmlResourceParser parser) throws XmlPullParserException, IOException {
        String option;

        if (parser.getName().equals(FONT_SIZE)) {
            parser.next();
            option = parser.getText();
            // isValidFontSize requires an integer from 1 to 64; other values leave the footer's
            // size null.
            if (isValidFontSize(option)) {
                params.setFontSize(option);
            }
        } else if (parser.getName().equals(FONT_TEXT_COLOR)) {
            parser.next();
            option = parser.getText();
            if (isValidColor(option)) {
                params.setFontTextColor(option);
            }
        } else if (parser.getName().equals(FONT_LINK_COLOR)) {
            parser.next();
            option = parser.getText();
            if (isValidColor(option)) {
                params.setFontLinkColor(option);
            }
        } else if (parser.getName().equals(HYPERLINK)) {
            hyperlinkTag = true;
        } else if (hyperlinkTag) {
            if (parser.getName().equals(KEY)) {
                parser.next();
                option = parser.getText();
                if (option != null && option.length() > 0) {
                    this.key = option;
                }
            } else if (parser.getName().equals(STRING)) {
                parser.next();
                option = parser.getText();
                if (option != null && option.length() > 0 && key != null) {
                    params.setHyperLink(key, Uri.parse(option));
                }
                // The key is cleared even when the string was empty, so each key pairs with at
                // most one string.
                this.key = null;
            }
        }
    }

    /**
     * Created lazily by getInstance and then reused.
     */
    private static CustomizeConfig instance;

    /**
     * synchronized, so concurrent first calls build only one instance. Later calls return that
     * instance and ignore their context argument.
     */
    public static synchronized CustomizeConfig getInstance(Context context) {
        if (instance == null) {
            instance = new CustomizeConfig(context.getApplicationContext());
        }
        return instance;
    }

    private boolean isValidOnOff(String str) {
        if (str == null) return false;
        return str.equals(ON) || str.equals("OFF");
    }

    private boolean isValidOtpDefault(String str) {
        if (str == null) return false;
        return str.equals("30") || str.equals("60");
    }

    private boolean isValidColor(String str) {
        if (str == null) {
            return false;
        }

        // Uppercase hex only: "#FF8800" passes, while "#ff8800", "#F80" and "#80FF8800" fail. The
        // ^ and $ anchors make find() match the whole string.
        final String REGEX_COLOR = "^#[0-9A-F]{6}$"; // 6 column Hex color.
        Pattern pattern = Pattern.compile(REGEX_COLOR);
        java.util.regex.Matcher matcher = pattern.matcher(str);

        return matcher.find();
    }

    private boolean isValidFontSize(String str) {
        if (str == null) {
            return false;
        }
        // toInt returns the fallback -1 for non-numeric text, so for example "12px" fails the
        // range check just as "0" or "65" do.
        int fontSize = NumberUtils.toInt(str, -1);

        return fontSize >= 1 && fontSize <= 64;
    }

    public boolean isSavepass() {
        return savepass;
    }

    public boolean isSwotp() {
        return swotp;
    }

    public boolean isUrlfix() {
        return urlfix;
    }

    public String getLoginurl() {
        return loginurl;
    }

    public boolean isOtpinterval() {
        return otpinterval;
    }

    public int getOtpdefault() {
        return otpdefault;
    }

    public boolean isReadqr() {
        return readqr;
    }

    public String getBrowserPkg() {
        return browserPkg;
    }

    /**
     * Returns the same FooterParams object the constructor filled, not a copy. If the resource had
     * no such footer element, its fields are null and its link map is empty.
     */
    public FooterParams getFooterMenu() {
        return footerMenu;
    }

    public FooterParams getFooterLogin() {
        return footerLogin;
    }

    public FooterParams getFooterSetting() {
        return footerSetting;
    }

    /**
     * Each color getter returns an ARGB int with full alpha, or DEFAULT_COLOR_VALUE (0) when the
     * color is unset or invalid.
     */
    public int getTitleBgColor() { return titleBgColor; }

    public int getTitleTextColor() { return titleTextColor; }

    public int getTitleBtnBgColor() { return titleBtnBgColor; }

    public int getTitleBtnBgTapColor() { return titleBtnBgTapColor; }

    public int getTitleBtnTextColor() { return titleBtnTextColor;}

    public int getBtnBgColor() { return btnBgColor; }

    public int getBtnBgTapColor() { return btnBgTapColor; }

    public int getBtnTextColor() { return btnTextColor; }

}
