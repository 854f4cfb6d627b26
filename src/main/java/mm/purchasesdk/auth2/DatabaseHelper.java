package mm.purchasesdk.auth2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The licence cache: table auth (one licence per app, product and IMSI; notBefore and notAfter in
 * epoch ms) and table copyright (the copyright declaration per app and IMSI).
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    public DatabaseHelper(Context context)
    {
        // This is version 1. onUpgrade does nothing, so raising the version leaves the old tables
        // as they are.
        super(context, "mmiap.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // There are no keys or unique constraints; keeping one row per app, product and IMSI is up
        // to the writers.
        db.execSQL("create table auth (imsi text, appid text, paycode text, notBefore integer, notAfter integer, orderId text, content text)");
        db.execSQL("create table copyright (imsi text, appid text, content text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
