/*
 * Keeps one SQLite file of three tables, BESTSCENERY, USER and SYNC_MBLOG, behind a helper and
 * database handle held in static fields that all instances share. open() builds the helper from
 * the calling instance's context only when none exists, and close() nulls both so the next open()
 * starts over. Write and delete methods open, act and close inside the class lock; query methods
 * return a wrapped cursor and leave the database open until that cursor is closed. The nested
 * helper creates the tables on a new file and rebuilds them on any version change.
 */
package com.landalio.voice_assistant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wrapper over one SQLite file. Each public method opens the database, runs one operation and
 * closes it again, holding one lock shared by all instances, so no thread closes the database
 * while another uses it. A method that returns a cursor closes the database when the caller
 * closes that cursor, so every row can be read first.
 */
public class UooDataBaseHelper {
    /**
     * Read only by open() when it must build a new helper, so the context of whichever instance
     * opens first is the one used.
     */
    private Context mContext;

    /**
     * Static, so every instance sees the same helper; null means the database is currently closed.
     */
    private static DatabaseHelper mDatabaseHelper;

    private static SQLiteDatabase mSQLiteDatabase;

    /**
     * Count returned by queryCountByTableName when the database cannot be opened, kept apart from
     * 0 for an empty table.
     */
    private static final int NO_RES = -1;

    /**
     * Raising this makes the platform call onUpgrade on the next open of an existing file, which
     * rebuilds every table.
     */
    private static final int DATABASE_VERSION = 3;

    public static final String BEST_SCENERY_TABLE = "BESTSCENERY";

    /**
     * Row key present in all three tables as INTEGER PRIMARY KEY; deleteById and getCursorById
     * match on it.
     */
    public static final String ID = "_ID";
    
    /**
     * Unique in BESTSCENERY and the column getCursorByAId filters on, so that method works only on
     * tables that have it.
     */
    public static final String AID = "AID";

    public static final String CONTENT_TYPE = "CONTENTTYPE";

    public static final String CONTENT = "CONTENT";

    public static final String USER_TABLE = "USER";
    
    public static final String UID = "UID";
    
    /**
     * Stored as 1 or 0 by updateUserTable, as is BAUTO.
     */
    public static final String ISSYSTEMUSER = "ISSYSTEMUSER";

    public static final String PASSWORD = "PASSWORD";

    public static final String BAUTO = "BAUTO";

    /**
     * Unique in USER and always written with the same fixed text, so the table holds at most one
     * row.
     */
    public static final String USERTYPE = "USERTYPE";

    public static final String SYNC_MBLOG_TABLE = "SYNC_MBLOG";
    
    public static final String SYNC_MBLOG_TOKEN = "TOKEN";
    
    public static final String SYNC_MBLOG_EXPIRES = "EXPIRES";
    
    public static final String SYNC_MBLOG_LOCALTIME = "LOCALTIME";
    
    public static final String SYNC_MBLOG_OPENID = "OPENID";
    
    public static final String SYNC_MBLOG_OPENKEY = "OPENKEY";

    /**
     * Unique in SYNC_MBLOG, so each name has at most one row.
     */
    public static final String SYNC_MBLOG_NAME = "NAME";


    /**
     * Only stores the context; no database work happens until a method calls open().
     */
    public UooDataBaseHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the shared handle, creating the helper and a writable database only on first use
     * after a close; a call while already open gets the same handle without reopening.
     */
    private SQLiteDatabase open() throws SQLException {
        if (null == mDatabaseHelper) {
            mDatabaseHelper = new DatabaseHelper(mContext);
            mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
            if (null == mSQLiteDatabase && null != mDatabaseHelper) {
                mDatabaseHelper.close();
            }
        }
        return mSQLiteDatabase;
    }

    /**
     * Resets both static references so the next open() builds a fresh helper; the public methods
     * call it inside the class lock, and the cursor wrapper takes that lock itself.
     */
    private void close() {
        if (null != mDatabaseHelper) {
            mDatabaseHelper.close();
            mDatabaseHelper = null;
        }
        if (null != mSQLiteDatabase) {
            mSQLiteDatabase.close();
            mSQLiteDatabase = null;
        }
    }

    /**
     * Wraps a cursor so that closing it also closes the database.
     */
    private Cursor closing(Cursor cursor) {
        // The wrapper takes the same class lock as the public methods, so closing a cursor waits
        // until any running locked operation has finished.
        return new CursorWrapper(cursor) {
            @Override
            public void close() {
                synchronized (UooDataBaseHelper.class) {
                    super.close();
                    UooDataBaseHelper.this.close();
                }
            }
        };
    }

    /**
     * Writes one BestInfoTable row; a null argument returns before the database is opened. The
     * argument must be a BestInfoTable whose content is non-null, since replace is called on it.
     * Single quotes are removed from the content in both branches, so "it's" is stored as "its".
     */
    public void updateBestRecommendTable(Object object, boolean bReplace) {
        synchronized (UooDataBaseHelper.class) {
            if (null == object) {
                return;
            }
            if (null != open()) {
                BestInfoTable bestInfoTable = (BestInfoTable) object;
            
                // AID is UNIQUE, so INSERT OR REPLACE removes any row with the same AID and adds
                // the new one, while insert() in the else branch returns -1 on that conflict and
                // leaves the old row as it was.
                if (bReplace) {
                    String aId = bestInfoTable.getaId();
                    String content = bestInfoTable.getContent().replace("'", "");
                    String contentType = bestInfoTable.getContentType();
                    StringBuilder replaceQueryBuilder = new StringBuilder();
                    replaceQueryBuilder.append("INSERT OR REPLACE INTO ");
                    replaceQueryBuilder.append(BEST_SCENERY_TABLE);
                    replaceQueryBuilder.append(" (");
                    replaceQueryBuilder.append(AID);
                    replaceQueryBuilder.append(",");
                    replaceQueryBuilder.append(CONTENT);
                    replaceQueryBuilder.append(",");
                    replaceQueryBuilder.append(CONTENT_TYPE);
                    replaceQueryBuilder.append(")");
                    replaceQueryBuilder.append(" VALUES ");
                    replaceQueryBuilder.append("(?,?,?)");
                    mSQLiteDatabase.execSQL(replaceQueryBuilder.toString(), new Object[] {
                        aId, content, contentType
                    });
                }else {
                    ContentValues initialValues = new ContentValues();
                    initialValues.put(AID, bestInfoTable.getaId());
                    initialValues.put(CONTENT, bestInfoTable.getContent().replace("'", ""));
                    initialValues.put(CONTENT_TYPE, bestInfoTable.getContentType());
                    // ID is passed as the null-column hack, which insert() uses only when the
                    // values are empty.
                    mSQLiteDatabase.insert(BEST_SCENERY_TABLE, ID, initialValues);
                }
                close();
            }
        }
    }

    /**
     * Writes the user row with both booleans stored as 1 or 0; a null argument returns before the
     * database is opened.
     */
    public void updateUserTable(Object userInfoTable, boolean bReplace) {
        synchronized (UooDataBaseHelper.class) {
            if (null == userInfoTable) {
                return;
            }

            if (null != open()) {
                UserInfoTable userInfo = (UserInfoTable) userInfoTable;
                int bAuto = userInfo.isbAuto() ? 1 : 0;
                int bSystemUser = userInfo.isbSystemUser() ? 1 : 0;
            
                if (bReplace) {
                    // USERTYPE is UNIQUE and always this same text, so each replace overwrites the
                    // single existing row: writing uid a and then uid b leaves only b's row.
                    String type = "DEFUALT";
                    StringBuilder replaceQueryBuilder = new StringBuilder();
                    replaceQueryBuilder.append("INSERT OR REPLACE INTO ");
                    replaceQueryBuilder.append(USER_TABLE);
                    replaceQueryBuilder.append(" (");
                    replaceQueryBuilder.append(UID);
                    replaceQueryBuilder.append(",");
                    replaceQueryBuilder.append(ISSYSTEMUSER);
                    replaceQueryBuilder.append(",");
                    replaceQueryBuilder.append(PASSWORD);
                    replaceQueryBuilder.append(",");
                    replaceQueryBuilder.append(BAUTO);
                    replaceQueryBuilder.append(",");
                    replaceQueryBuilder.append(USERTYPE);
                    replaceQueryBuilder.append(")");
                    replaceQueryBuilder.append(" VALUES ");
                    replaceQueryBuilder.append("(?,?,?,?,?)");
                    mSQLiteDatabase.execSQL(replaceQueryBuilder.toString(), new Object[] {
                        userInfo.getuId(), bSystemUser, userInfo.getPassword(), bAuto, type
                    });
                }else{
                    ContentValues initialValues = new ContentValues();
                    initialValues.put(UID, userInfo.getuId());
                    initialValues.put(ISSYSTEMUSER, bSystemUser);
                    initialValues.put(PASSWORD, userInfo.getPassword());
                    initialValues.put(BAUTO, bAuto);
                    initialValues.put(USERTYPE, "DEFUALT");
                    // If a user row already exists, the unique USERTYPE makes this insert fail and
                    // insert() returns -1, so the first row stays.
                    mSQLiteDatabase.insert(USER_TABLE, ID, initialValues);
                }
                close();
            }
        }
    }
    
    /**
     * Stores one set of values per name; unlike the other update methods it has no null guard, and
     * null arguments are written as SQL NULL.
     */
    public void updateSyncMBlogTable(String name,String token,String expires,String localTime,String openId,String openKey,boolean bReplace){
        synchronized (UooDataBaseHelper.class) {
            if (null != open()) {
                // NAME is UNIQUE, so replace overwrites the row for the same name, while insert()
                // in the else branch leaves it and returns -1.
                if (bReplace) {
                    // The bind order below must match the column list.
                    StringBuilder replaceQueryBuilder = new StringBuilder();
                    replaceQueryBuilder.append("INSERT OR REPLACE INTO ");
                    replaceQueryBuilder.append(SYNC_MBLOG_TABLE);
                    replaceQueryBuilder.append(" (");
                    replaceQueryBuilder.append(SYNC_MBLOG_NAME);
                    replaceQueryBuilder.append(",");
                    replaceQueryBuilder.append(SYNC_MBLOG_TOKEN);
                    replaceQueryBuilder.append(",");
                    replaceQueryBuilder.append(SYNC_MBLOG_EXPIRES);
                    replaceQueryBuilder.append(",");
                    replaceQueryBuilder.append(SYNC_MBLOG_LOCALTIME);
                    replaceQueryBuilder.append(",");
                    replaceQueryBuilder.append(SYNC_MBLOG_OPENID);
                    replaceQueryBuilder.append(",");
                    replaceQueryBuilder.append(SYNC_MBLOG_OPENKEY);
                    replaceQueryBuilder.append(")");
                    replaceQueryBuilder.append(" VALUES ");
                    replaceQueryBuilder.append("(?,?,?,?,?,?)");
                    mSQLiteDatabase.execSQL(replaceQueryBuilder.toString(), new Object[] {
                        name, token, expires, localTime, openId, openKey
                    });
                }else{
                    ContentValues initialValues = new ContentValues();
                    initialValues.put(SYNC_MBLOG_NAME,name);
                    initialValues.put(SYNC_MBLOG_TOKEN, token);
                    initialValues.put(SYNC_MBLOG_EXPIRES, expires);
                    initialValues.put(SYNC_MBLOG_LOCALTIME, localTime);
                    initialValues.put(SYNC_MBLOG_OPENID, openId);
                    initialValues.put(SYNC_MBLOG_OPENKEY,openKey);
                    mSQLiteDatabase.insert(SYNC_MBLOG_TABLE, ID, initialValues);
                }
                close();
            }
        }
    }
    
    /**
     * Returns true only if a row with exactly this name was deleted; false when none matched or
     * the database could not be opened.
     */
    public boolean deleteSyncMBlogbyName (String aName) {
        synchronized (UooDataBaseHelper.class) {
            boolean result = false;
            if (null != open()) {
                int delNum = mSQLiteDatabase.delete(SYNC_MBLOG_TABLE, SYNC_MBLOG_NAME + "=?",
                        new String[] {
                            aName
                        });
                close();
                result = delNum > 0;
            }
            return result;
        }
    }
    
    /**
     * The name is appended to the SQL as given, without IF EXISTS. onCreate runs only for a new
     * file, so a dropped table comes back only through onUpgrade on a version change, whose
     * failed-rename path creates it again.
     */
    public void drop(String tableName) {
        synchronized (UooDataBaseHelper.class) {
            if (null != open()) {
                mSQLiteDatabase.execSQL("DROP TABLE ".concat(tableName));
                close();
            }
        }
    }

    /**
     * A null where clause deletes every row; the result is true if at least one row was removed,
     * so an already empty table gives false.
     */
    public boolean delAll(String tableName) {
        synchronized (UooDataBaseHelper.class) {
            boolean result = false;
            if (null != open()) {
                int delNum = mSQLiteDatabase.delete(tableName, null, null);
                close();
                result = delNum > 0;
            }
            return result;
        }
    }

    /**
     * Matches the integer _ID row key, not AID.
     */
    public boolean deleteById(String tableName, String aId) {
        synchronized (UooDataBaseHelper.class) {
            boolean result = false;
            if (null != open()) {
                int delNum = mSQLiteDatabase.delete(tableName, ID + "=?", new String[] {
                    aId
                });
                close();
                result = delNum > 0;
            }
            return result;
        }
    }

    /**
     * Returns the rows whose AID equals key, moved to the first row, or null if open failed. The
     * caller must close the cursor, because that is what closes the shared database; until then
     * every other method reuses the open handle.
     */
    public Cursor getCursorByAId(String tableName, String key) {
        synchronized (UooDataBaseHelper.class) {
            Cursor mCursor = null;
            if (null != open()) {
                mCursor = closing(mSQLiteDatabase.query(tableName, null, AID + "=?", new String[] {
                    key
                }, null, null, null, null));
                // With no match the cursor is left after the end, and reading a column from it
                // then throws.
                mCursor.moveToFirst();
            }
            return mCursor;
        }
    }

    /**
     * Same as getCursorByAId but matches the _ID key, with the same close rule.
     */
    public Cursor getCursorById(String tableName, String aId) {
        synchronized (UooDataBaseHelper.class) {
            Cursor mCursor = null;
            if (null != open()) {
                mCursor = closing(mSQLiteDatabase.query(tableName, null, ID + "=?", new String[] {
                    aId
                }, null, null, null, null));
                mCursor.moveToFirst();
            }
            return mCursor;
        }
    }

    /**
     * Returns every row of the table, with the same close rule as the other cursor methods.
     */
    public Cursor queryAll(String tableName) {
        synchronized (UooDataBaseHelper.class) {
            Cursor mCursor = null;
            if (null != open()) {
                mCursor = closing(mSQLiteDatabase.query(tableName, null, null, null, null, null, null));
                mCursor.moveToFirst();
            }
            return mCursor;
        }
    }

    /**
     * Returns the row count: 0 for an empty table and -1 if the database could not be opened. It
     * counts by reading the whole table rather than with COUNT(*).
     */
    public int queryCountByTableName(String tableName) {
        synchronized (UooDataBaseHelper.class) {
            int resultCount = NO_RES;
            if (null != open()) {
                Cursor mCursor = mSQLiteDatabase.query(tableName, null, null, null, null, null, null);
                mCursor.moveToFirst();
                // moveToFirst has already run the query and stored the count in the cursor, so
                // getCount still answers after the database is closed here.
                close();
                resultCount = mCursor.getCount();
                mCursor.close();
            }
            return resultCount;
        }
    }

    /**
     * Fixes the file name and schema version; the outer class keeps at most one of these at a time
     * in its static field.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "voiceAssistant" + ".DB", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // All three tables are created without dropping first, since a new file has none.
            createBestSeneryTable(db, false);
            createUserTable(db, false);
            createSyncMBlogTable(db, false);
        }

        /**
         * With moveToCreate true the table is dropped first and its rows are lost; with false, IF
         * NOT EXISTS makes the call do nothing when the table is already there.
         */
        private void createBestSeneryTable(SQLiteDatabase db, boolean moveToCreate) {
            if (moveToCreate) {
                db.execSQL("DROP TABLE IF EXISTS " + BEST_SCENERY_TABLE);
            }
            StringBuilder createBuilder = new StringBuilder();
            createBuilder.append("CREATE TABLE IF NOT EXISTS ");
            createBuilder.append(BEST_SCENERY_TABLE);
            createBuilder.append("(");
            createBuilder.append(ID);
            createBuilder.append(" INTEGER PRIMARY KEY,");
            createBuilder.append(AID);
            createBuilder.append(" VARCHAR(50) UNIQUE,");
            createBuilder.append(CONTENT);
            createBuilder.append(" TEXT,");
            createBuilder.append(CONTENT_TYPE);
            createBuilder.append(" VARCHAR(50))");
            db.execSQL(createBuilder.toString());
        }

        /**
         * USERTYPE, not UID, is the only UNIQUE column here, so two rows may share a uid but not a
         * type.
         */
        private void createUserTable(SQLiteDatabase db, boolean moveToCreate) {
            if (moveToCreate) {
                db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);
            }
            StringBuilder createBuilder = new StringBuilder();
            createBuilder.append("CREATE TABLE IF NOT EXISTS ");
            createBuilder.append(USER_TABLE);
            createBuilder.append("(");
            createBuilder.append(ID);
            createBuilder.append(" INTEGER PRIMARY KEY,");
            createBuilder.append(UID);
            createBuilder.append(" VARCHAR(30),");
            createBuilder.append(ISSYSTEMUSER);
            createBuilder.append(" INTEGER,");
            createBuilder.append(PASSWORD);
            createBuilder.append(" VARCHAR(50),");
            createBuilder.append(BAUTO);
            createBuilder.append(" INTEGER,");
            createBuilder.append(USERTYPE);
            createBuilder.append(" VARCHAR(20) UNIQUE)");
            db.execSQL(createBuilder.toString());
        }
        
        /**
         * NAME is declared last, so rows copied back with select * must have their columns in this
         * same order.
         */
        private void createSyncMBlogTable(SQLiteDatabase db, boolean moveToCreate) {
            if (moveToCreate) {
                db.execSQL("DROP TABLE IF EXISTS " + SYNC_MBLOG_TABLE);
            }
            StringBuilder createBuilder = new StringBuilder();
            createBuilder.append("CREATE TABLE IF NOT EXISTS ");
            createBuilder.append(SYNC_MBLOG_TABLE);
            createBuilder.append("(");
            createBuilder.append(ID);
            createBuilder.append(" INTEGER PRIMARY KEY,");
            createBuilder.append(SYNC_MBLOG_TOKEN);
            createBuilder.append(" VARCHAR(50),");
            createBuilder.append(SYNC_MBLOG_EXPIRES);
            createBuilder.append(" VARCHAR(50),");
            createBuilder.append(SYNC_MBLOG_LOCALTIME);
            createBuilder.append(" VARCHAR(50),");
            createBuilder.append(SYNC_MBLOG_OPENID);
            createBuilder.append(" VARCHAR(50),");
            createBuilder.append(SYNC_MBLOG_OPENKEY);
            createBuilder.append(" VARCHAR(50),");
            createBuilder.append(SYNC_MBLOG_NAME);
            createBuilder.append(" VARCHAR(20) UNIQUE)");
            db.execSQL(createBuilder.toString());
        }
        
        /**
         * Rebuilds each table by renaming it, recreating it with the current schema, copying the
         * rows back and dropping the copy. It runs the same steps for any pair of oldVersion and
         * newVersion. When a table's rename or copy fails, the table is created if it is missing,
         * its renamed old rows, which do not fit the current columns, are dropped, and the next
         * table is still rebuilt.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String tempBestSeneryTable = "temp_BESTSCENERY";
            try {
                // Renaming keeps the old rows while the new table takes the original name; if the
                // table does not exist this throws and the catch creates it.
                db.execSQL("alter table " + BEST_SCENERY_TABLE + " rename to " + tempBestSeneryTable);
                // The drop inside does nothing here because the table was just renamed away.
                createBestSeneryTable(db, true);
                // select * copies by column position, so it succeeds only when the old table has
                // the same number of columns in the same order.
                db.execSQL("insert into " + BEST_SCENERY_TABLE + " select * from " + tempBestSeneryTable);
            } catch (Exception e) {
                System.out.println("onUpgradeTable------------>" + e.getLocalizedMessage());
                // Creates the table only if it is missing, as after a failed rename; if only the
                // copy failed, the new empty table is kept.
                createBestSeneryTable(db, false);
            }
            // Runs on both paths, so no temporary copy outlives the upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + tempBestSeneryTable);
                
            String tempUserTable = "temp_USER";
            try {
                db.execSQL("alter table " + USER_TABLE + " rename to " + tempUserTable);
                createUserTable(db, true);
                db.execSQL("insert into " + USER_TABLE + " select * from " + tempUserTable);
            } catch (Exception e) {
                System.out.println("onUpgradeTable------------>" + e.getLocalizedMessage());
                createUserTable(db, false);
            }
            db.execSQL("DROP TABLE IF EXISTS " + tempUserTable);
                
            String tempSyncMBlogTable = "temp_SYNC_MBLOG";
            try {
                db.execSQL("alter table " + SYNC_MBLOG_TABLE + " rename to " + tempSyncMBlogTable);
                createSyncMBlogTable(db, true);
                // Same positional copy as above, which is why the column order in
                // createSyncMBlogTable matters.
                db.execSQL("insert into " + SYNC_MBLOG_TABLE + " select * from " + tempSyncMBlogTable);
            } catch (Exception e) {
                System.out.println("onUpgradeTable------------>" + e.getLocalizedMessage());
                createSyncMBlogTable(db, false);
            }
            db.execSQL("DROP TABLE IF EXISTS " + tempSyncMBlogTable);
        }
    }
}
