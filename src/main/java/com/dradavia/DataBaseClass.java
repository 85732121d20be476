/*
 * Stores connection records (host, port, user, password and an optional filter) in one SQLite
 * table and reads them back. DBHelper wraps an open helper that creates the table on first open
 * and drops and recreates it when the version rises. Each DBHelper method opens the writable
 * database through that helper. Rows are keyed by an autoincrement id: readers hand it to the
 * connections adapter as text, and the set and remove methods take it back to address a row.
 * getFilter, setFilter and setDataByID scan every row and compare ids in Java rather than
 * filtering in the query.
 */
package com.dradavia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseClass {

    /**
     * Each instance builds its own open helper, but every helper opens the same database name, so
     * all instances read and write the same table.
     */
    public static class DBHelper {
        theHelper helper;

        public DBHelper(Context context) {
            helper = new theHelper(context);
        }

        /**
         * Returns the row id from SQLiteDatabase.insert, or -1 if the insert fails; the filter
         * column is not set, so new rows start with a null filter.
         */
        public long insertData(String dbhost, String dbport, String dbuser, String dbpassword) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(theHelper.dbHost, dbhost);
            contentValues.put(theHelper.dbPort, dbport);
            contentValues.put(theHelper.dbUser, dbuser);
            contentValues.put(theHelper.dbPass, dbpassword);
            long id = db.insert(theHelper.THE_TABLE, null, contentValues);
            return id;
        }
        // function to get data from tab

        public String getAllData() {
            // Builds one text line per row: id, host, port, user and password joined by tabs, then
            // a space and a newline. For example, id 3 with port 22 starts the line with 3, a tab,
            // the host, a tab, then 22. An empty table yields an empty string.
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] columns = {theHelper.UID, theHelper.dbHost, theHelper.dbPort, theHelper.dbUser, theHelper.dbPass};
            Cursor cursor = db.query(theHelper.THE_TABLE, columns, null, null, null, null, null);
            StringBuffer buffer = new StringBuffer();
            while (cursor.moveToNext()) {
                int cid = cursor.getInt(cursor.getColumnIndex(theHelper.UID));
                String host = cursor.getString(cursor.getColumnIndex(theHelper.dbHost));
                String port = cursor.getString(cursor.getColumnIndex(theHelper.dbPort));
                String user = cursor.getString(cursor.getColumnIndex(theHelper.dbUser));
                String pass = cursor.getString(cursor.getColumnIndex(theHelper.dbPass));
                buffer.append(cid + "\t" + host + "\t" + port + "\t" + user + "\t"+pass+" \n");
            }
            cursor.close();
            return buffer.toString();
        }

        /**
         * Adds every row to the adapter, not one row chosen by id. The id goes in as text, and a
         * fixed mask string is passed just before the real password.
         */
        public void getDataByID(connectionsTab.Adapter content) {
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] columns = {theHelper.UID, theHelper.dbHost, theHelper.dbPort, theHelper.dbUser, theHelper.dbPass};
            Cursor cursor = db.query(theHelper.THE_TABLE, columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                int cid = cursor.getInt(cursor.getColumnIndex(theHelper.UID));
                String host = cursor.getString(cursor.getColumnIndex(theHelper.dbHost));
                String port = cursor.getString(cursor.getColumnIndex(theHelper.dbPort));
                String user = cursor.getString(cursor.getColumnIndex(theHelper.dbUser));
                String pass = cursor.getString(cursor.getColumnIndex(theHelper.dbPass));
                content.add(new connectionsTab.Model(String.valueOf(cid), host, port, user,"******",pass));
            }
            cursor.close();
        }

        /**
         * Keeps the filter of the last scanned row whose id equals uid, so it returns null when no
         * row matches or that row's filter is unset.
         */
        public String getFilter(int uid) {
            SQLiteDatabase db = helper.getWritableDatabase();
            String returnVal = null;
            String[] columns = { theHelper.UID,theHelper.dbFilter};
            // A SQLiteException from the query is taken to mean the filter column is absent. The
            // catch adds it as TEXT and the method returns null, so a later call can read the new
            // column.
            try {
                Cursor cursor = db.query(theHelper.THE_TABLE, columns, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int cid = cursor.getInt(cursor.getColumnIndex(theHelper.UID));
                    if (cid == uid) {
                        returnVal = cursor.getString(cursor.getColumnIndex(theHelper.dbFilter));
                    }
                }
                cursor.close();
            }catch (SQLiteException e){
                // Add the column since it doesn't exist
                db.execSQL("ALTER TABLE " + theHelper.THE_TABLE + " ADD COLUMN " + theHelper.dbFilter + " TEXT;");
            }
            return  returnVal;
        }

        /**
         * For a matching id, issues an update whose where clause embeds the int directly; an
         * unknown uid leaves the table unchanged.
         */
        public void setFilter(int uid, String filter) {
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] columns = { theHelper.UID,theHelper.dbFilter};
            Cursor cursor = db.query(theHelper.THE_TABLE, columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                int cid = cursor.getInt(cursor.getColumnIndex(theHelper.UID));
                if (cid == uid) {
                    ContentValues values = new ContentValues();
                    values.put(theHelper.dbFilter, filter);
                    db.update(theHelper.THE_TABLE, values,theHelper.UID + "=" + uid,null);
                    
                }
            }
            cursor.close();
        }

        /**
         * Rewrites host, port, user and password of the row with this id and leaves its filter as
         * it was; an unknown uid changes nothing.
         */
        public void setDataByID(int uid,String host,String port,String user,String pass ) {
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] columns = {theHelper.UID, theHelper.dbHost, theHelper.dbPort, theHelper.dbUser, theHelper.dbPass};
            Cursor cursor = db.query(theHelper.THE_TABLE, columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                int cid = cursor.getInt(cursor.getColumnIndex(theHelper.UID));
                if (cid == uid) {
                    ContentValues values = new ContentValues();
                    values.put(theHelper.dbHost, host);
                    values.put(theHelper.dbPort, port);
                    values.put(theHelper.dbUser, user);
                    values.put(theHelper.dbPass, pass);
                    db.update(theHelper.THE_TABLE, values,theHelper.UID + "=" + uid,null);
                    
                }
            }
            cursor.close();
        }
        // delete a particular row

        public int _remove(String uid) {

            // The id string is bound to the placeholder; the result is the number of rows deleted,
            // 0 when no row has that id.
            SQLiteDatabase db = helper.getWritableDatabase();
            int count = db.delete(theHelper.THE_TABLE, theHelper.UID + " = ?", new String[]{uid});
            return count;
        }

        // update

        public void updateData(String oldHost, String oldPort,String oldUser,String oldPass,
                               String newHost,String newPort,String newUser,String newPass) {
            // Rows are matched on all four old values, not on id, so every row holding that exact
            // combination is rewritten, and nothing changes if any old value differs.
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(theHelper.dbHost, newHost);
            contentValues.put(theHelper.dbPort, newPort);
            contentValues.put(theHelper.dbUser, newUser);
            contentValues.put(theHelper.dbPass, newPass);
            db.update(theHelper.THE_TABLE, contentValues, theHelper.dbHost + " = ? AND " + theHelper.dbPort + " = ? AND "
                    + theHelper.dbUser + " = ? AND " + theHelper.dbPass + " = ?", new String[] {oldHost, oldPort, oldUser, oldPass});
        }

        /**
         * Holds the schema names and the callbacks SQLiteOpenHelper runs when the database is
         * first created or its stored version is lower than DATABASE_Version.
         */
        static class theHelper extends SQLiteOpenHelper {

            private static final String DATABASE_NAME = "DBName"; // database name
            private static final String THE_TABLE = "table_name"; // table name
            private static final int DATABASE_Version = 1; // database version
            private static final String UID = "_dbcolumn1"; // primary key
            private static final String dbHost = "_dbcolumn2";
            private static final String dbPort = "_dbcolumn3";
            private static final String dbUser = "_dbcolumn4";
            private static final String dbPass = "_dbcolumn5";
            private static final String dbFilter = "_dbcolumn6";
            /**
             * The filter column is part of this statement, so a table created here already has it;
             * the ALTER in getFilter covers a table without it.
             */
            private static final String CREATE_TABLE = "CREATE TABLE " + THE_TABLE +
                    " (" + UID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    dbHost + " VARCHAR(255),"+dbPort+" VARCHAR(225), " + dbUser + " VARCHAR(255), "
                    + dbPass + " VARCHAR(255), "+dbFilter+" VARCHAR(255))";
            private static final String DROP_TABLE = "DROP TABLE IF EXISTS " + THE_TABLE;

            public theHelper(Context context)
            {
                // A null cursor factory makes queries use the default cursor.
                super(context, DATABASE_NAME, null, DATABASE_Version);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // A failure here is caught and not passed on to the caller of getWritableDatabase.
                try {
                    db.execSQL(CREATE_TABLE);
                } catch (Exception e) {

                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                try
                {
                    // An upgrade discards all stored connections: the table is dropped and then
                    // rebuilt empty through onCreate.
                    db.execSQL(DROP_TABLE);
                    onCreate(db);
                } catch (Exception e) {

                }
            }
        }
    }
}
