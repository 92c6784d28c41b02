/*
 * Reacts to install broadcasts: when the QR reader package arrives while the flag saved before
 * opening Google Play is set, and its capture activity resolves, clears the flag and reopens the
 * account-add screen.
 */
package com.cytalia.icewall.smartotp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cytalia.icewall.smartotp.activity.AccountAddActivity;
import com.cytalia.icewall.smartotp.db.AppPreference;

/**
 * Google Play store からQRコードリーダーをインストールした後に、
 * アカウント追加画面へ戻す。
 *
 */
public class InstallReceiver extends BroadcastReceiver {

    private String qrPackage   = "com.google.zxing.client.android";
    private String qrClassName = qrPackage + ".CaptureActivity";

    @Override
    public void onReceive(Context context, Intent intent) {

        // QRコードリーダーのインストール終了後
        //アプリインストールのアクションを取得
        String action= intent.getAction();
        //パッケージ名を取得
        String dataString = intent.getDataString();

        if ((action.equals(Intent.ACTION_PACKAGE_ADDED))
            && (dataString.equals("package:" + qrPackage)))
        {

            AppPreference appPreference = new AppPreference(context);

            // Installs not started from this app leave the flag false and are ignored.
            if (!appPreference.readCallPlayStore()) return;      // Google Play Store 実行後の復帰か？

            PackageManager pm = context.getPackageManager();// PackageManagerの取得

            // If the capture activity is not found, returning keeps the flag set so a later
            // install broadcast can still bring the user back.
            try {
                pm.getActivityInfo(new ComponentName(qrPackage, qrClassName), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            appPreference.saveCallPlayStore(false);

            // Reuses the incoming intent, retargeted at AccountAddActivity; NEW_TASK is required
            // to start an activity from a receiver context.
            intent.setClass(context, AccountAddActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }
    }
}
