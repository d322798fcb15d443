/*
 * Wraps one SQLite database file behind a shared instance whose path is fixed when getInstance is
 * first called. Each statement method opens a fresh handle through openDB, runs its SQL and closes
 * the handle before returning, so no connection is kept between calls. Batch methods run their
 * statements in one transaction that commits only if every statement succeeds. openQuery works
 * differently: its cursor owns the handle, so the caller must close the cursor to release the
 * database. Failures surface as DBException, except in isTableExists, which reports them as false.
 */
package com.gardetor.android.core;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gardetor.android.domain.BatchSqlBean;
import com.gardetor.android.exceptions.DBException;

import java.io.File;
import java.util.List;

/**
 * 基于android SQLite3的数据库处理类，各执行方法在使用完毕后会自行关闭连接.
 */
public class DBOperator {
    /**
     * Full path of the database file, set once in the constructor and used by every open and by
     * deleteDB.
     */
    private String fileName = null;

    private static DBOperator instance = null;

    /**
     * 保存数据库文件路径，并在需要时创建其所在目录
     * 
     * @param dbFileName
     *            数据库文件的完整路径
     */
    private DBOperator(String dbFileName) {
        // Creates the parent directory up front so that a database can be opened in a folder that
        // does not exist yet; an existing folder is left alone.
        fileName = dbFileName;
        File dbFile = new File(dbFileName);
        File dbFolder = new File(dbFile.getParent());
        if (!dbFolder.exists())
            dbFolder.mkdirs();
    }

    /**
     * Only the first file name passed takes effect; later calls return the same instance even if
     * they name another file.
     */
    public static synchronized DBOperator getInstance(String dbFileName) {
        if (instance == null) {
            instance = new DBOperator(dbFileName);
        }
        return instance;
    }

    /**
     * 创建数据库
     * 
     * @return 数据库操作句柄(返回前已关闭)
     * @throws DBException
     */
    public SQLiteDatabase openOrCreateDB() throws DBException {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(fileName, null);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            // The handle is closed before it is returned, so this only ensures the file exists;
            // callers that need to run SQL must use openDB instead.
            if (db != null) {
                db.close();
            }
        }
        return db;
    }

    /**
     * 打开数据库，如果不存在则创建数据库
     * 
     * @return 返回已经打开的数据库操作句柄
     * @throws DBException
     */
    public synchronized SQLiteDatabase openDB() throws DBException {
        SQLiteDatabase db = null;
        try {
            File dbFile = new File(fileName);
            // An existing file is opened read-write without the create flag; a missing one is
            // created. The caller owns the returned handle and must close it.
            if (dbFile.exists()) {
                db = SQLiteDatabase.openDatabase(fileName, null, SQLiteDatabase.OPEN_READWRITE);
            } else {
                db = SQLiteDatabase.openOrCreateDatabase(fileName, null);
            }
        } catch (Exception e) {
            throw new DBException(e);
        }
        return db;
    }

    /**
     * 关闭数据库
     * 
     * @param db
     * @throws DBException
     */
    public void closeDB(SQLiteDatabase db) throws DBException {
        try {
            // A null handle fails here with a NullPointerException, which is wrapped like any
            // other close failure.
            db.close();
        } catch (Exception e) {
            throw new DBException(e);
        }
    }

    /**
     * 删除数据库
     * 
     * @return
     * @throws DBException
     */
    public boolean deleteDB() throws DBException {
        try {
            File dbFile = new File(this.fileName);
            if (dbFile.exists()) {
                // A file that is already absent counts as deleted; otherwise the result is
                // whatever File.delete reports.
                return dbFile.delete();
            } else {
                return true;
            }
        } catch (Exception e) {
            throw new DBException(e);
        }
    }

    /**
     * 创建表，删除表，插入新数据，更新，删除都可以
     * 
     * @param sql
     * @throws DBException
     */
    public synchronized void execQuery(String sql) throws DBException {
        SQLiteDatabase db = null;
        try {
            // Unlike the other statement methods this one is synchronized, on the same instance
            // lock as openDB, which it re-enters.
            db = openDB();
            // execSQL
            db.execSQL(sql);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * sqlite3批量执行sql语句,<br>
     * 可以用于同时创建多个表，也可以同时插入多条数据，它们在同一个事务中执行<br>
     * 
     * @param lstSql
     *            要执行的sql语句列表
     * 
     * @throws DBException
     */
    public void batchExecQuery(List<String> lstSql) throws DBException {
        SQLiteDatabase db = null;

        try {
            db = openDB();
            // For an empty list the transaction begins and commits with no work done.
            db.beginTransaction(); // 手动设置开始事务
            // 批量插入
            for (String sql : lstSql) {
                db.execSQL(sql);
            }
            // 设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                // If any statement throws, setTransactionSuccessful is skipped and endTransaction
                // rolls back every earlier statement of the batch; endTransaction has to run
                // before close.
                db.endTransaction(); // 处理完成
                db.close();
            }
        }
    }

    /**
     * sqlite3批量执行sql语句,<br>
     * 可以用于同时创建多个表，也可以同时插入多条数据，它们在同一个事务中执行<br>
     * 
     * @param lstSql
     *            要执行的sql语句数组
     * 
     * @throws DBException
     */
    public void batchExecQuery(String[] lstSql) throws DBException {
        SQLiteDatabase db = null;

        try {
            db = openDB();
            // Same flow as the List overload, so one failing element rolls back the whole array.
            db.beginTransaction(); // 手动设置开始事务
            // 批量插入
            for (String sql : lstSql) {
                db.execSQL(sql);
            }
            // 设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                db.endTransaction(); // 处理完成
                db.close();
            }
        }
    }

    /**
     * sqlite3批量执行带参数的sql语句,<br>
     * 可以用于同时创建多个表，也可以同时插入多条数据，它们在同一个事务中执行<br>
     * 
     * @param lstSql
     *            要执行的sql语句及其参数
     * 
     * @throws DBException
     */
    public void batchExecQueryWithArgs(List<BatchSqlBean> lstSql) throws DBException {
        SQLiteDatabase db = null;

        try {
            db = openDB();
            db.beginTransaction(); // 手动设置开始事务
            // 批量插入
            for (BatchSqlBean sql : lstSql) {
                // Each bean supplies its own SQL and bound arguments, so statements of different
                // shapes can share one transaction.
                db.execSQL(sql.getSql(), sql.getParams());
            }
            // 设置事务标志为成功，当结束事务时就会提交事务
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                db.endTransaction(); // 处理完成
                db.close();
            }
        }
    }

    /**
     * 创建表，删除表，插入新数据，更新，删除都可以
     * 
     * @param sql
     * @param params
     * @throws DBException
     */
    public void execQuery(String sql, String[] params) throws DBException {
        SQLiteDatabase db = null;
        try {
            // Parameters are bound, not spliced into the SQL text. A bare null argument selects
            // this overload over the Object[] one, since String[] is the more specific type.
            db = openDB();
            // execSQL
            db.execSQL(sql, params);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 执行带绑定参数的sql语句
     * 
     * @param sql
     * @param params
     * @throws DBException
     */
    public void execQuery(String sql, Object[] params) throws DBException {
        SQLiteDatabase db = null;
        try {
            // Object[] lets numbers or byte arrays be bound alongside strings.
            db = openDB();
            // execSQL
            db.execSQL(sql, params);
        } catch (Exception e) {
            throw new DBException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 查询操作，并返回Cursor,如果数据库中不存在任何记录，则返回的Cursor是空的<br>
     * 
     * @param sql
     * @return 如果数据库中不存在任何记录，则返回的Cursor是空的
     * @throws DBException
     */
    public Cursor openQuery(String sql, String[] params) throws DBException {
        SQLiteDatabase db = null;
        Cursor cur = null;
        try {
            db = openDB();
            final SQLiteDatabase opened = db;
            // The database stays open for the cursor's later windows and closes with it.
            cur = new CursorWrapper(db.rawQuery(sql, params)) {
                @Override
                public void close() {
                    super.close();
                    opened.close();
                }
            };
            // An empty result is still returned as a non-null cursor whose getCount() is 0.
            cur.moveToFirst(); // 如果 Cursor 为空，此方法返回 false
        } catch (Exception e) {
            if (cur != null) {
                // Closing the wrapper here also closes the database, and because cur is no longer
                // null the finally block does not close it again.
                cur.close();
            }
            throw new DBException(e);
        } finally {
            // cur is still null only when rawQuery or the wrapper itself failed, which leaves the
            // handle with no cursor to close it.
            if (db != null && cur == null) {
                db.close();
            }
        }
        return cur;
    }

    /**
     * 判断表是否存在
     * 
     * @param tableName
     * @return
     * @throws DBException
     */
    public boolean isTableExists(String tableName) throws DBException {
        try {
            // sqlite_master has one row per schema object, and tbl_name also matches the indexes
            // and triggers of that table, so any such row for the name counts.
            Cursor cur = openQuery("SELECT * FROM sqlite_master WHERE tbl_name=?",
                    new String[] { tableName });
            int count = cur.getCount();
            // Closing the cursor also closes the database handle opened inside openQuery.
            cur.close();
            if (count > 0)
                return true;
            else
                return false;
        } catch (Exception e) {
            // Any failure, such as a file that cannot be opened, is reported as the table not
            // existing.
            return false;
        }
    }

    /**
     * 创建数据库
     * 
     * @param dbFile
     *            数据库文件,如果不存在则创建，存在则忽略
     */
    public static void openOrCreateDB(String dbFile) {
        File fDb = new File(dbFile);
        openOrCreateDB(fDb);
    }

    /**
     * 创建数据库
     * 
     * @param dbFile
     *            数据库文件,如果不存在则创建，存在则忽略
     */
    public static void openOrCreateDB(File dbFile) {
        // Works on any path, independent of the singleton's file; the parent folder is created if
        // missing.
        File dbFolder = new File(dbFile.getParent());
        if (!dbFolder.exists())
            dbFolder.mkdirs();
        // CREATE_IF_NECESSARY makes the file on first use; NO_LOCALIZED_COLLATORS skips setting up
        // the locale-aware LOCALIZED collation.
        int flags = SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS;
        Log.w("filePath", dbFile.getPath());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, flags);
        // The handle is closed at once, so the call only leaves a database file behind; open
        // failures propagate unwrapped.
        db.close();
    }
}
