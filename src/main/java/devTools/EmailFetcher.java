package devTools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Patterns;

/**
 * Reads the device owner's name and email for registering a customer without a form: the email from
 * the device accounts, the name from the owner's profile card or else from the contact that has that
 * email. Needs GET_ACCOUNTS and READ_CONTACTS; each method returns "" when nothing is found.
 */
public class EmailFetcher {

    private EmailFetcher() {
    }

    /** The first device account named by an email address, a Google account preferred; "" if none. */
    public static String getEmailId(Context context) {
        Account[] accounts = AccountManager.get(context).getAccounts();
        String email = "";
        for (Account account : accounts) {
            if (account.name != null && Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                if ("com.google".equals(account.type)) {
                    return account.name;
                }
                if (email.isEmpty()) {
                    email = account.name;
                }
            }
        }
        return email;
    }

    /** The owner's display name from the profile card, else from the contact holding the account email; "" if none. */
    public static String getName(Context context) {
        String name = firstString(context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[]{ContactsContract.Profile.DISPLAY_NAME}, null, null, null));
        if (!name.isEmpty()) {
            return name;
        }
        String email = getEmailId(context);
        if (email.isEmpty()) {
            return "";
        }
        return firstString(context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.DISPLAY_NAME},
                ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?", new String[]{email}, null));
    }

    /** The first non-empty value of the cursor's first column, closing the cursor; "" if none. */
    private static String firstString(Cursor cursor) {
        if (cursor == null) {
            return "";
        }
        try {
            while (cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (value != null && !value.trim().isEmpty()) {
                    return value.trim();
                }
            }
            return "";
        } finally {
            cursor.close();
        }
    }
}
