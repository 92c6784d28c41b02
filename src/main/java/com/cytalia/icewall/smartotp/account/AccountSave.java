/*
 * Writes a validated AccountForm to AppStorage, as a new account or over an existing one, then
 * shows a completion dialog naming the saved account through DialogUtils, passing SettingActivity.
 * Both paths make the name unique with checkExistAccount and clean the seed with
 * getPlainBase32Seed, which AccountForm.create also uses.
 */
package com.cytalia.icewall.smartotp.account;

import android.app.Activity;
import android.content.Context;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.R;
import com.cytalia.icewall.smartotp.activity.DialogUtils;
import com.cytalia.icewall.smartotp.activity.SettingActivity;
import com.cytalia.icewall.smartotp.db.AppStorage;

import org.apache.commons.lang3.StringUtils;

/**
 * 認証Accountへ保存する.
 *
 */
public class AccountSave {

    /** catch用エラー文字列用 */
    public final static String CLASS_NAME = AccountSave.class.getName();

    private Context context;
    private Activity activity;
    private AccountForm   accountForm;
    private DialogUtils  dialogUtils;

    public AccountSave(Activity activity, Context context, AccountForm accountForm) {
        this.activity = activity;
        this.context  = context;
        this.accountForm   = accountForm;
        this.dialogUtils   = new DialogUtils(this.activity, this.context);
    }
    /**
     * アカウントを登録する
     */
    public void addAccount() {
        AppStorage appStorage = new AppStorage(activity, context);
        // The name is made unique before create, so the stored account and the dialog carry the
        // same final name.
        String name = checkExistAccount(accountForm.getName(), appStorage);
        accountForm.setName(name);
        Account account = accountForm.create();
        appStorage.insertAccount(account);
        //以下メッセージダイアログ生成
        String 	title	= activity.getString(R.string.DAO_TITLE_REGIST_ACCOUNT);   // 登録完了
        String 	msg		= activity.getString(R.string.DAO_MSG_REGIST_ACCOUNT);
        String 	btnMsg	= activity.getString(R.string.DAO_BTN_OK);
        StringBuffer strBuff= new StringBuffer();
        // The dialog shows the message, a blank line, then the stored name, which may carry a
        // suffix.
        strBuff.append(msg).append("\n\n").append(account.getAccountName());

        dialogUtils.showDialog(title, strBuff.toString(), btnMsg, null, SettingActivity.class);
    }

    /**
     * アカウントを更新する
     * @param account 更新対象の認証Account
     */
    public void updateAccount(Account account) {
        AccountUpdate  accountUpdate = new AccountUpdate();
        String beforeName = account.getAccountName();
        String afterName  = accountForm.getName();
        AppStorage appStorage = new AppStorage(activity, context);

        // Only a changed name is checked: the unchanged name would match the account itself and
        // gain a suffix.
        if(!beforeName.equals(afterName)){
            afterName = checkExistAccount(afterName, appStorage);
        }
        accountUpdate.setAccountName(afterName);
        accountUpdate.setUserid(accountForm.getUid());
        accountUpdate.setLoginUrl(accountForm.getUrl());
        accountUpdate.setSeed(Seed.createSeedFromBase32(
                              getPlainBase32Seed(accountForm.getSeed())));
        accountUpdate.setInterval(accountForm.getInterval());
        accountUpdate.setSiteinfoURL(accountForm.getSiteinfoUrl());
        // The record is found by its old name, since afterName may differ.
        appStorage.updateAccount(account.getAccountName(), accountUpdate);

        String title = activity.getString(R.string.DUO_TITLE_UPDATE_ACCOUNT);  // 修正完了
        String msg   = activity.getString(R.string.DUO_MSG_UPDATE_ACCOUNT);
        String btnMsg = activity.getString(R.string.DUO_BTN_OK);

        StringBuffer strBuff= new StringBuffer();
        strBuff.append(msg).append("\n\n").append(afterName);
        dialogUtils.showDialog(title, strBuff.toString(), btnMsg, null, SettingActivity.class);

    }
    /**
     * 登録Accountの重複チェック。重複する場合は"(番号)"を付与した名前を返す
     * @param checkTarName 検査対象のAccount名
     * @param appStorage ストレージ
     * @return 重複しないAccount名
     */
    public String checkExistAccount(String checkTarName, AppStorage appStorage){
        String checkName = checkTarName;
        int suffix = 2;
        // readAccounts is read again on each pass, and the suffix goes on the original name: if
        // 'Mail' and 'Mail(2)' exist, it tries both and returns 'Mail(3)'.
        while( appStorage.readAccounts().containsKey(checkName) ){
            checkName = checkTarName + "(" + suffix + ")";
            suffix++;
        }
        return checkName;
    }
    /**
     * 空白とハイフン、アンダースコアを取り除く
     * @param arg_seed 加工前文字列
     */
    public static String getPlainBase32Seed(String arg_seed) {
        // Needs a non-null seed; null would reach the length call below.
        String tmpSeed2 = StringUtils.deleteWhitespace(arg_seed);
        tmpSeed2 = StringUtils.remove(tmpSeed2, Const.SEPARATOR);   // ハイフン区切り削除
        tmpSeed2 = StringUtils.remove(tmpSeed2, "_");
        // Seedの末尾がチェックデジットの場合、これをカット
        if (!Seed.checkSeedLengthBase32(tmpSeed2.length())) {
            tmpSeed2 = StringUtils.left(tmpSeed2, tmpSeed2.length()-1);
        }
        return tmpSeed2;
    }
}
