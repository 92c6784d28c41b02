/*
 * Wraps an Activity and a Context to perform UI and platform tasks for a screen. These are
 * centered toasts, a connectivity check, a key string derived from the install time, window icon
 * setup, and text with clickable spans that open a URI. The spans built by createSpannableString
 * call openBrowser when clicked. openBrowser either starts a view intent and finishes the
 * activity, or shows a dialog when the requested browser is unavailable. showIconBefore calls
 * requestWindowFeature, so it must run before the activity's content is set, and showIcon comes
 * after it.
 */
package com.cytalia.icewall.smartotp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.activity.DialogUtils;
import com.cytalia.icewall.smartotp.exception.NoNetworkException;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Android関連を担う機能をまとめたクラス
 */
public class AndroidUtils {

    private final Activity activity;
    private final Context context;

    /**
     * The activity supplies system services, the window, strings and activity starts; the context
     * supplies toasts and the package manager.
     */
    public AndroidUtils(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * トーストを表示する。
     *
     * @param msg メッセージ
     */
    public void showToast(final String msg) {
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * ネットワークに接続されているかを確認します。
     *
     * @throws NoNetworkException ネットワークに接続されていない場合。
     */
    public void checkNetwork() throws NoNetworkException {
        // Both a missing active network and one that is not connected raise NoNetworkException, so
        // callers catch the exception rather than test a result.
        final ConnectivityManager cMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cMgr.getActiveNetworkInfo();
        if (nInfo == null || !nInfo.isConnected()) {
            throw new NoNetworkException("NoNetworkException");
        }
    }

    /**
     * 暗号鍵を取得する。
     *
     * @return 暗号鍵
     */
    public String getCryptokey() {
        // The key is the decimal string of this app's own firstInstallTime in milliseconds. It
        // stays the same across updates but differs after an uninstall and a new install.
        final String packageName = activity.getApplicationInfo().packageName;
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        /* パッケージの情報を取得 */
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            /* 自身のパッケージ情報であり、基本ありえないexception */
            throw new RuntimeException(e);
        }

        /* インストールされた時間を返却する。 */
        return String.valueOf(packageInfo.firstInstallTime);
    }


    /**
     * 画面表示の前にアイコン表示する要求します。
     */
    public void showIconBefore() {
        // アイコン表示に必要な
        // FEATURE_LEFT_ICON属性を有効化する
        activity.requestWindowFeature(Window.FEATURE_LEFT_ICON);
    }

    /**
     * 画面表示の前にアイコン表示する設定を行います。
     */
    public void showIcon() {
        // FEATURE_LEFT_ICONにアイコンを設定する
        // （3という値はWindow.FEATURE_LEFT_ICONの値）
        activity.getWindow().setFeatureDrawableResource(
                Window.FEATURE_LEFT_ICON,
                R.drawable.ic_launcher);
    }

    /**
     * クリックイベントを持つ文字列の生成をする。
     *
     * @param baseStr        表示文字列
     * @param links          リンク先情報
     * @param browserPackage 指定ブラウザパッケージ名
     * @return SpannableString 設定済み文字列
     */
    @SuppressWarnings("checkstyle:anoninnerlength")
    public SpannableString createSpannableString(String baseStr,
                                                 Map<String, Uri> links,
                                                 final String browserPackage) {

        // The spannable wraps baseStr, and every span created below shares the single DialogUtils
        // built next.
        final SpannableString spannableString = new SpannableString(baseStr);
        final DialogUtils dialogUtils = new DialogUtils(activity, context);

        // クリックイベント設定処理
        for (final Map.Entry<String, Uri> entry : links.entrySet()) {
            // 対象文字列を取得
            final Pattern pattern = Pattern.compile(entry.getKey());
            // Each key of links is compiled as a regular expression, so metacharacters in a key
            // are not matched literally. A key with no match leaves the text untouched.
            final Matcher matcher = pattern.matcher(baseStr);

            // 対象文字列が見つかった場合
            if (matcher.find()) {
                // 対象文字列の開始位置、終了位置を取得
                final int start = matcher.start();
                // find is called once, so only the first match of each pattern becomes clickable:
                // for the pattern "here" in "tap here or here", only the characters 4 to 8 are
                // linked.
                final int end = matcher.end();

                // クリックイベントにリンク先を設定
                // setParam()でクリックイベント生成に必要なデータを設定したClickableSpanを取得
                final ClickableSpan clickableSpan = new ClickableSpan() {
                    // The anonymous span keeps its own references to the dialog helper and the
                    // browser package, filled in by setParam right after construction.
                    private DialogUtils dialogUtils;
                    private String browserPkg;

                    ClickableSpan setParam(DialogUtils dialogUtils, String browserPkg) {
                        this.dialogUtils = dialogUtils;
                        this.browserPkg = browserPkg;
                        // Returning this lets setParam be chained onto the creation expression,
                        // where the anonymous type's extra method is still visible.
                        return this;
                    }

                    @Override
                    public void onClick(View widget) {
                        // The target URI comes from the loop entry captured by the span and is
                        // read at click time.
                        openBrowser(entry.getValue(), browserPkg, dialogUtils);
                    }
                }.setParam(dialogUtils, browserPackage);

                // クリックイベントを設定
                // SPAN_INCLUSIVE_INCLUSIVE : 開始位置含む、終了位置含む
                spannableString.setSpan(clickableSpan, start, end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * URLをブラウザで開きます。
     *
     * @param uri            URI
     * @param browserPackage ブラウザ.
     * @param dialogUtils    DialogUtils
     */
    public void openBrowser(Uri uri, String browserPackage,
                            DialogUtils dialogUtils) {
        // インテントを生成します。
        final Intent intent = new Intent();
        // プロパティをブラウザを開くように、設定します。
        intent.setAction(Intent.ACTION_VIEW);
        // When no package is set, the system chooses which app handles the view intent.
        intent.setData(uri);

        // ブラウザが指定されている場合、指定したパッケージのブラウザで開きます。
        if (browserPackage != null && browserPackage.length() > 0) {

            // パッケージが有効な場合、インストールされている
            if (Utils.checkBrowserPkg(activity.getPackageManager(), browserPackage)) {

                // setPackage restricts intent resolution to the named browser.
                intent.setPackage(browserPackage);

                // ダイアログの表示
            } else {
                // ブラウザが見つかりませんでした
                dialogUtils.showDialogNoTrans(
                        null,
                        activity.getString(R.string.DCN_MSG_BROWSER_NOT_EXIST),
                        activity.getString(R.string.DCN_BTN_OK));
                // If the named browser is missing or disabled, the dialog is shown and the method
                // neither starts the intent nor finishes the activity.
                return;
            }
        }

        // アクティビティーを開始します。
        activity.startActivity(intent);
        // The current activity closes after the view intent is started, whether or not a browser
        // package was named.
        activity.finish();
    }
}
