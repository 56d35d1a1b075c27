/*
 * SQLite store holding member profile rows in tbl_login and payment records in tbl_transactions,
 * with all columns stored as text. The single-value getters read only the first tbl_login row and
 * return "" when it is empty. The update methods change every tbl_login row, since none has a
 * WHERE clause. clearLogin empties tbl_login, and insertLogin always adds a new row rather than
 * replacing one.
 */
package api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MatrimonyDatabase extends SQLiteOpenHelper {
    public MatrimonyDatabase(Context context) {
        // Raising the version number triggers onUpgrade, which drops both tables.
        super(context, "RajputMatrimony", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets onUpgrade reuse this method after dropping the tables.
        db.execSQL("create table if not exists tbl_login (member_id varchar, member_name varchar, member_country_code varchar, member_mobile varchar, member_email varchar, member_gender varchar, member_dob varchar, member_height varchar, member_religion varchar, member_caste varchar, member_city varchar, member_state varchar, member_country varchar, member_profile_photos varchar)");
        db.execSQL("create table if not exists tbl_transactions (transaction_id varchar, package_id varchar, transaction_amount varchar, transaction_purpose varchar)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards the stored login and transactions; nothing is migrated.
        db.execSQL("drop table if exists tbl_login");
        db.execSQL("drop table if exists tbl_transactions");
        onCreate(db);
    }
    /**
     * The parameter order differs from the column order, with religion and caste before dob and
     * height, so callers must follow the parameter list. It returns false only when insert reports
     * -1.
     */
    public boolean insertLogin(String id,String name,String countryCode,String mobile,String email,String gender,String religion,String caste,String dob,String height,String city,String state,String country,String profilePhotos)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("member_id",id);
        contentValues.put("member_name",name);
        contentValues.put("member_country_code",countryCode);
        contentValues.put("member_mobile",mobile);
        contentValues.put("member_email",email);
        contentValues.put("member_gender",gender);
        contentValues.put("member_dob",dob);
        contentValues.put("member_height",height);
        contentValues.put("member_religion",religion);
        contentValues.put("member_caste",caste);
        contentValues.put("member_city",city);
        contentValues.put("member_state",state);
        contentValues.put("member_country",country);
        contentValues.put("member_profile_photos",profilePhotos);
        long id1 = db.insert("tbl_login", null, contentValues);
        if (id1 == -1)
            return false;

        return true;
    }

    /**
     * Returns false only when insert reports -1. Duplicate transaction ids are accepted, since the
     * table has no key.
     */
    public boolean insertTransaction(String Id,String packageId,String amount,String purpose)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("transaction_id",Id);
        contentValues.put("package_id",packageId);
        contentValues.put("transaction_amount",amount);
        contentValues.put("transaction_purpose",purpose);


        long id1 = db.insert("tbl_transactions", null, contentValues);
        if (id1 == -1)
            return false;
        else
            return true;
    }
    public boolean updateName(String name)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("member_name",name);
        // True only when exactly one row changed; with zero rows, or several rows all rewritten,
        // it returns false.
        return db.update("tbl_login",contentValues,null,null)==1;
    }

    public boolean updateProfilePhotos(String profilePhotos)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Concatenating with "" stores a null argument as the text "null". Unlike updateName, any
        // positive row count counts as success.
        contentValues.put("member_profile_photos",profilePhotos+"");
        return db.update("tbl_login",contentValues,null,null)>0;
    }

    public boolean updateContact(String country,String mobile, String email)
    {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("member_country_code",country);
        contentValues.put("member_mobile",mobile);
        contentValues.put("member_email",email);
        // Same exactly-one-row rule as updateName.
        return db.update("tbl_login",contentValues,null,null)==1;
    }

    public void deleteTransaction(String trId)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every row with this id; a null id becomes the text "null" and matches only rows
        // holding that text.
        db.delete("tbl_transactions","transaction_id=?",new String[]{trId+""});
    }
   public void clearLogin()
    {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("tbl_login",null,null);
    }
    /**
     * Takes the first row of tbl_login. It returns "" when the table is empty, and null when the
     * stored value is null. The cursor closes via try-with-resources before returning.
     */
    public String getMemberEmail()
    {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor c = db.rawQuery("select * from tbl_login", null)) {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndex("member_email"));
            }
            else
                return "";
        }
    }
    public String getMemberId()
    {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor c = db.rawQuery("select * from tbl_login", null)) {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndex("member_id"));
            }
            else
                return "";
        }
    }
    public String getMemberName()
    {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor c = db.rawQuery("select * from tbl_login", null)) {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndex("member_name"));
            }
            else
                return "";
        }
    }
    public String getMemberMobile()
    {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor c = db.rawQuery("select * from tbl_login", null)) {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndex("member_mobile"));
            }
            else
                return "";
        }
    }
    public String getProfilePhotos()
    {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor c = db.rawQuery("select * from tbl_login", null)) {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndex("member_profile_photos"));
            }
            else
                return "";
        }
    }
    public String getMemberCountryCode()
    {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor c = db.rawQuery("select * from tbl_login", null)) {
            if (c.moveToFirst()) {
                return c.getString(c.getColumnIndex("member_country_code"));
            }
            else
                return "";
        }
    }
    /**
     * Returns an open cursor; the caller must close it. This and getTransactions are the only
     * methods here that leave one open.
     */
    public Cursor getLogin()
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select * from tbl_login", null);
        return c;
    }
    public Cursor getTransactions()
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("select * from tbl_transactions", null);
        return c;
    }

    /**
     * True when tbl_login has at least one row.
     */
    public boolean hasLogin(){
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor c = db.rawQuery("select * from tbl_login", null)) {
            if (c.moveToFirst())
                return true;
            else
                return false;
        }
    }
    public boolean hasTransactions(){
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor c = db.rawQuery("select * from tbl_transactions", null)) {
            if (c.moveToFirst())
                return true;
            else
                return false;
        }
    }


}
