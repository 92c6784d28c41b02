/*
 * Applies the colors read by CustomizeConfig to the action bar background, the action bar title
 * text and buttons. Each method fetches the singleton config and compares each color with
 * DEFAULT_COLOR_VALUE, which means "not configured". When a color is not configured, the view is
 * left untouched and the platform theme stays in effect. The button methods build a
 * StateListDrawable, so a pressed button shows the tap color and an enabled one shows the normal
 * color.
 */
package com.cytalia.icewall.smartotp.customize;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.cytalia.icewall.smartotp.R;

/**
 * カラー変換クラス
 */
public class ChangeColor {

    /**
     * Only static methods are offered; the private constructor prevents instances.
     */
    private ChangeColor() {}

    /***
     * TitleBarカラー変更処理
     */
    public static void changeTitleBgColor(ActionBar actionBar, Context context) {

        int color = CustomizeConfig.getInstance(context).getTitleBgColor();

        // 0 only means unset. A configured color such as #000000 is parsed as 0xFF000000 because
        // parseColor adds full alpha, so even black passes this check.
        if (color != CustomizeConfig.DEFAULT_COLOR_VALUE) {

            // Load the placeholder drawable used as the ActionBar background
            Resources resource = context.getResources();
            // Only the drawable's bounds matter here, because the SRC filter below replaces the
            // color of each pixel, alpha included, with the configured color.
            Drawable colorDrawable = resource.getDrawable(R.drawable.dummy);

            // Replace its colors with the configured color
            colorDrawable.setColorFilter(color, PorterDuff.Mode.SRC);

            // Set the background
            actionBar.setBackgroundDrawable(colorDrawable);
        }
    }

    /***
     * TitleBarのテキストカラー変更処理.
     */
    public static void changeTitleBarTextColor(Activity activity, Context context) {

        int color = CustomizeConfig.getInstance(context).getTitleTextColor();

        if (color != CustomizeConfig.DEFAULT_COLOR_VALUE) {
            // The title TextView belongs to the framework's action bar layout, so its id is looked
            // up by name in the android package. getIdentifier returns 0 when no such id exists.
            int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

            if (actionBarTitleId > 0) {
                // findViewById returns null when the activity's view tree has no view with this
                // id. Both guards then make the method a no-op instead of throwing.
                TextView title = (TextView) activity.findViewById(actionBarTitleId);

                if (title != null) {
                    title.setTextColor(color);
                }
            }
        }
    }

    /***
     * セレクターボタンテーマ作成処理.
     */
    public static void btnSelectorGen(Context context, Button btn ){

        CustomizeConfig customizeConfig;

        // テキストカラーの取得
        int BtnTextColor;

        // 背景カラーの取得
        int BtnBgColor;
        int BtnBgTapColor;

        // インスタンス取得
        customizeConfig = CustomizeConfig.getInstance(context);

        // テキストカラーの取得
        BtnTextColor = customizeConfig.getBtnTextColor();

        // The text color is applied independently of the background below.
        if (BtnTextColor != CustomizeConfig.DEFAULT_COLOR_VALUE) {

            // テキストカラーを設定する
            btn.setTextColor(BtnTextColor);

        }

        // 背景カラーの取得
        BtnBgColor = customizeConfig.getBtnBgColor();
        BtnBgTapColor = customizeConfig.getBtnBgTapColor();

        // The background is replaced only when both the normal and the tap colors are configured.
        // If just one is set, the theme background stays.
        if (BtnBgColor != CustomizeConfig.DEFAULT_COLOR_VALUE && BtnBgTapColor != CustomizeConfig.DEFAULT_COLOR_VALUE) {

            ColorDrawable btnBgColor = new ColorDrawable(BtnBgColor);
            ColorDrawable btnBgTapColor = new ColorDrawable(BtnBgTapColor);
            // A StateListDrawable shows the first entry, in addState order, whose state set
            // matches the view's current states. A pressed button is also enabled, so the pressed
            // entry must be added first; if the order were swapped, the tap color would never
            // show. A disabled button matches neither entry and gets no background drawn.
            StateListDrawable btnDrawable = new StateListDrawable();

            // 押された場合の状態を設定する
            btnDrawable.addState(new int[]{android.R.attr.state_pressed}, btnBgTapColor);

            // 押されていない場合の状態を設定する
            btnDrawable.addState(new int[]{android.R.attr.state_enabled}, btnBgColor);

            btn.setBackgroundDrawable(btnDrawable);

        }

    }

    /***
     * セレクタータイトルバーボタンテーマ作成処理.
     */
    public static void titleBtnSelectorGen(Context context, Button btn ){

        CustomizeConfig customizeConfig;

        // テキストカラーの取得
        int TitleBtnTextColor;

        // 背景カラーの取得
        int TitleBtnBgColor;
        int TitleBtnBgTapColor;

        // インスタンス取得
        customizeConfig = CustomizeConfig.getInstance(context);

        // テキストカラーの取得
        TitleBtnTextColor = customizeConfig.getTitleBtnTextColor();

        // The text color is applied independently of the background below.
        if (TitleBtnTextColor != CustomizeConfig.DEFAULT_COLOR_VALUE) {

            // テキストカラーを設定する
            btn.setTextColor(TitleBtnTextColor);
        }

        // 背景カラーの取得
        TitleBtnBgColor = customizeConfig.getTitleBtnBgColor();
        TitleBtnBgTapColor = customizeConfig.getTitleBtnBgTapColor();

        // Same rules as btnSelectorGen, using the title-bar button keys: both colors must be set,
        // and the pressed state is added before the enabled state so that it wins the first-match
        // lookup.
        if (TitleBtnBgColor != CustomizeConfig.DEFAULT_COLOR_VALUE && TitleBtnBgTapColor != CustomizeConfig.DEFAULT_COLOR_VALUE) {

            ColorDrawable titleBtnBgColor = new ColorDrawable(TitleBtnBgColor);
            ColorDrawable titleBtnBgTapColor = new ColorDrawable(TitleBtnBgTapColor);
            StateListDrawable btnDrawable = new StateListDrawable();

            // 押された場合の状態を設定する
            btnDrawable.addState(new int[]{android.R.attr.state_pressed}, titleBtnBgTapColor);

            // 押されていない場合の状態を設定する
            btnDrawable.addState(new int[]{android.R.attr.state_enabled}, titleBtnBgColor);

            btn.setBackgroundDrawable(btnDrawable);

        }

    }
}
