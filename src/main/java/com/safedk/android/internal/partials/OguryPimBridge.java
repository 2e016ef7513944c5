/*
 * Wraps account lookups and content queries made under the "io.presage" key, reporting each access
 * through PimBridge before either running the real Android call or returning an empty result.
 */
package com.safedk.android.internal.partials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public class OguryPimBridge {

    public static Account[] accountManagerGetAccounts(AccountManager targetInstance) {
        Logger.d("OguryPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/OguryPimBridge;->accountManagerGetAccounts(Landroid/accounts/AccountManager;)[Landroid/accounts/Account;");
        // The report is sent before the gate is checked, so an access is recorded even when it is
        // then refused.
        PimBridge.reportUserDataAccess("io.presage", "android.accounts.AccountManager.getAccounts");
        // Refusal yields an empty Account array rather than null, so callers can iterate without a
        // null check.
        return PimBridge.isPIMEnabled("io.presage", PimBridge.Categroy.Accounts) ? targetInstance.getAccounts() : new Account[0];
    }

    public static Cursor contentResolverQuery(ContentResolver targetInstance, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.d("OguryPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/OguryPimBridge;->contentResolverQuery(Landroid/content/ContentResolver;Landroid/net/Uri;[Ljava/lang/String;Ljava/lang/String;[Ljava/lang/String;Ljava/lang/String;)Landroid/database/Cursor;");
        // The value reportUserDataAccess returns for this URI becomes the category passed to
        // isPIMEnabled, so which gate applies depends on the URI; a refused query returns null,
        // which callers must already handle since ContentResolver.query itself may return null.
        return !PimBridge.isPIMEnabled("io.presage", PimBridge.reportUserDataAccess("io.presage", uri, "android.content.ContentResolver.query")) ? null : targetInstance.query(uri, projection, selection, selectionArgs, sortOrder);
    }

}
