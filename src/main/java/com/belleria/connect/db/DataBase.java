/*
 * Wraps one shared SQLite database for the app's data classes, opening it through DataBaseHelper
 * on the first construction. The helper and the open database live in static fields, so every
 * instance, whatever Context it was built with, works on the same connection. Each insert, update,
 * delete, query or raw SQL call fetches the writable database again and passes its arguments
 * straight to the matching SQLiteDatabase method.
 */
package com.belleria.connect.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataBase {

    /**
     * Static, so all instances share one helper, built from the Context of the first DataBase ever
     * constructed.
     */
    private static DataBaseHelper mDatabaseHelper;

    private static SQLiteDatabase mDB;

    private Context mContext;
    /**
     * Holds the cursor most recently returned by a query method or executeRawQuery; the caller
     * still owns it and must close it.
     */
    public Cursor mCursor;

    public DataBase(Context context) {
        // Only the first construction creates the helper and opens the database; later ones just
        // store their own context.
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DataBaseHelper(context);
            getSQLiteDatabase();
        }

        mContext = context;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        if (mDB == null) {
            mDB = mDatabaseHelper.getWritableDatabase();
        }

        return mDB;
    }

    public void close() {
    }

    public void dbClose() {
    }

    public int deleteDB(String table,String whereClause,String[] whereArgs){
        // Each operation re-reads the writable database from the helper instead of relying on the
        // cached static field.
        mDB = mDatabaseHelper.getWritableDatabase();
        return mDB.delete(table,whereClause,whereArgs);
    }

    public long insertDB(String table,ContentValues values){
        mDB = mDatabaseHelper.getWritableDatabase();
        return mDB.insert(table,null,values);
    }

    public int updateDB(String table,ContentValues values,String whereClause,String[] whereArgs){
        mDB = mDatabaseHelper.getWritableDatabase();
        return mDB.update(table,values,whereClause,whereArgs);
    }

    public Cursor executeRawQuery(String sql){
        mDB = mDatabaseHelper.getWritableDatabase();
        // No bind arguments are passed, so any values must already be written into the SQL text.
        mCursor = mDB.rawQuery(sql,null);
        return mCursor;
    }

    public void executeSql(String sql){
        mDB = mDatabaseHelper.getWritableDatabase();
        mDB.execSQL(sql);
    }

    public Cursor queryDB(String tableName, String[] columns, String whereClause, String[] selectionArgs, String sortOrder){
        mDB = mDatabaseHelper.getWritableDatabase();
        mCursor = mDB.query(tableName,columns,whereClause,selectionArgs,null,null,sortOrder);
        return mCursor;
    }

    public Cursor queryDB(String tableName, String[] columns, String whereClause, String[] selectionArgs, String sortOrder,String limitString){
        mDB = mDatabaseHelper.getWritableDatabase();
        mCursor = mDB.query(tableName,columns,whereClause,selectionArgs,null,null,sortOrder,limitString);
        return mCursor;
    }

}
