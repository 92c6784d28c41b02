/*
 * Applies one footer's FooterParams to a TextView. When links are configured, AndroidUtils turns
 * the label's current text into a SpannableString using the link map and the target package. Font
 * size and text color are set when present; unset parameters leave the TextView's existing values.
 */
package com.cytalia.icewall.smartotp.customize;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.cytalia.icewall.smartotp.utils.AndroidUtils;

public class CustomizeFooterLabel {
    private TextView footerLabel;
    private FooterParams footerParams;
    private AndroidUtils androidUtils;

    public CustomizeFooterLabel(TextView footerLabel, FooterParams footerParams, AndroidUtils utils) {
        this.footerLabel = footerLabel;
        this.footerParams = footerParams;
        this.androidUtils = utils;
    }

    public void customLabel(String targetPackage){
        if (!footerParams.getHyperlink().isEmpty()) {

            SpannableString spannableString = androidUtils.createSpannableString(
                    footerLabel.getText().toString(),
                    footerParams.getHyperlink(),
                    targetPackage);

            footerLabel.setText(spannableString);
            // Without LinkMovementMethod the spans would be displayed but would not respond to
            // taps.
            footerLabel.setMovementMethod(LinkMovementMethod.getInstance());
            // The link color is applied only when links were added.
            if (footerParams.getFontLinkColor() != null) {
                footerLabel.setLinkTextColor(Color.parseColor(footerParams.getFontLinkColor()));
            }
        }
        if (footerParams.getFontSize() != null) {
            // When set by CustomizeConfig, the string is an integer from 1 to 64;
            // setTextSize(float) treats it as scaled pixels.
            footerLabel.setTextSize(Float.parseFloat(footerParams.getFontSize()));
        }
        if (footerParams.getFontTextColor() != null) {
            footerLabel.setTextColor(Color.parseColor(footerParams.getFontTextColor()));
        }
    }

}
