/*
 * Gates account lookups by com.google.firebase.analytics. The lookup always reports the access,
 * then forwards only if PimBridge.isPIMEnabled allows the Accounts category; otherwise it returns
 * a null future. AccountManagerFutureGetResult turns that null into OperationCanceledException.
 * The two methods therefore work as a pair: a result read straight from the null future would
 * throw NullPointerException instead.
 */
package com.safedk.android.internal.partials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Handler;

import com.safedk.android.utils.Logger;

import java.io.IOException;

public class FirebaseAnalyticsPimBridge {

    public static AccountManagerFuture accountManagerGetAccountsByTypeAndFeatures(AccountManager manager,
                                                                                  String type,
                                                                                  String[] features,
                                                                                  AccountManagerCallback<Account[]> callback,
                                                                                  Handler handler) {
        Logger.d("FirebaseAnalyticsPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/FirebaseAnalyticsPimBridge;->accountManagerGetAccountsByTypeAndFeatures(Landroid/accounts/AccountManager;Ljava/lang/String;[Ljava/lang/String;Landroid/accounts/AccountManagerCallback;Landroid/os/Handler;)Landroid/accounts/AccountManagerFuture;");

        // The report comes first and its return value is ignored. Denied lookups are still
        // reported, and the allow decision rests only on the Accounts category.
        PimBridge.reportUserDataAccess("com.google.firebase.analytics",
                "android.accounts.AccountManager.getAccountsByTypeAndFeatures");
        if (PimBridge.isPIMEnabled("com.google.firebase.analytics",
                PimBridge.Categroy.Accounts)) {
            // The callback and handler are passed through unchanged, so they never fire when the
            // lookup is denied.
            return manager.getAccountsByTypeAndFeatures(type, features, callback, handler);
        }
        return null;
    }

    public static Object AccountManagerFutureGetResult(AccountManagerFuture future) throws AuthenticatorException, OperationCanceledException, IOException {
        Logger.d("FirebaseAnalyticsPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/FirebaseAnalyticsPimBridge;->AccountManagerFutureGetResult(Landroid/accounts/AccountManagerFuture;)Ljava/lang/Object;");
        if (future == null) {
            throw new OperationCanceledException(); // no PIM, pretend operation was canceled
        }
        else {
            // getResult blocks until the account query finishes and may throw the declared
            // exceptions, which reach the caller unchanged.
            return future.getResult();
        }
    }
}
