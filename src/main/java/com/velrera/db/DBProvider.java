/*
 * Exposes the SQLite tables through a ContentProvider. Each operation turns the Uri into a table
 * name through uriMatcher and getTableName, takes the database from the DBHelper singleton, runs
 * the call and, when rows changed, notifies observers of the Uri. query ties its cursor to the
 * same Uri, so observers of that cursor hear about later writes. An unregistered Uri raises
 * IllegalArgumentException; only update catches it, returning -1.
 */
package com.velrera.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.velrera.util.RLog;

public class DBProvider extends ContentProvider implements DBConstant {
  /**
   * With NO_MATCH as the root code, any unregistered URI reaches the default branch of getTableName.
   */
  private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // Each table name is registered as a bare path with no "#" pattern, so a Uri with an id
    // appended, such as the one insert returns, does not match and getTableName rejects it.
    uriMatcher.addURI(AUTHORITY, TABLE_USER_BIO, CODE_PROFILE);
    uriMatcher.addURI(AUTHORITY, TABLE_LIKES, CODE_LIKES);
    uriMatcher.addURI(AUTHORITY, TABLE_USER_LIKES, CODE_USER_LIKES);
    uriMatcher.addURI(AUTHORITY, TABLE_EVENTS, CODE_EVENTS);
    uriMatcher.addURI(AUTHORITY, TABLE_MATCHED_PROFILE, CODE_MATCHED_PROFILE);
    uriMatcher.addURI(AUTHORITY, TABLE_SYNC_STATUS, CODE_SYNC_STATUS);
    uriMatcher.addURI(AUTHORITY, TABLE_INTEREST_LIKES, CODE_INTEREST_LIKES);
    uriMatcher.addURI(AUTHORITY, TABLE_COMMON_EVENTS, CODE_COMMON_EVENTS);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    String tableName = getTableName(uri);
    SQLiteDatabase db = DBHelper.getInstance(this.getContext())
        .getWritableDatabase();
    // With a null selection SQLite deletes every row of the table and reports how many it removed.
    int numberofRow = db.delete(tableName, selection, selectionArgs);
    RLog.e("The number of row deleted " + numberofRow);
    if (numberofRow > 0) {
      this.getContext().getContentResolver().notifyChange(uri, null);
    }

    return numberofRow;
  }

  @Override
  public String getType(Uri uri) {
    // Reports no MIME type for any Uri.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Uri rowUri = null;
    SQLiteDatabase db = DBHelper.getInstance(this.getContext())
        .getWritableDatabase();
    String tableName = getTableName(uri);
    // SQLite returns -1 on failure, so a failed insert yields a null Uri and no notification.
    long rowId = db.insert(tableName, null, values);
    if (rowId > 0) {
      rowUri = ContentUris.withAppendedId(uri, rowId);
      this.getContext().getContentResolver().notifyChange(rowUri, null);
    }

    return rowUri;
  }

  @Override
  public boolean onCreate() {
    // Only creates the helper; the database file is opened later, on the first getWritableDatabase
    // or getReadableDatabase call.
    DBHelper.getInstance(this.getContext());
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {

    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    String tableName = getTableName(uri);
    queryBuilder.setTables(tableName);
    SQLiteDatabase db = DBHelper.getInstance(getContext())
        .getReadableDatabase();

    // No grouping or having clause is applied; selection and sort order pass straight to SQLite.
    Cursor cursor = queryBuilder.query(db, projection, selection,
        selectionArgs, null, null, sortOrder);
    // Registers the cursor for changes on the queried Uri, so the notifyChange calls in delete,
    // update and bulkInsert reach it.
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {
    int update;
    try {
      SQLiteDatabase db = DBHelper.getInstance(this.getContext())
          .getWritableDatabase();
      String tableName = getTableName(uri);
      update = db.update(tableName, values, selection, selectionArgs);
      if (update > 0) {
        this.getContext().getContentResolver().notifyChange(uri, null);
      }
      RLog.e("Number of rows updated " + update);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      // Catches only the unknown-Uri case from getTableName; errors raised by SQLite itself still
      // propagate.
      update = -1;
    }

    return update;
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    SQLiteDatabase dbWriter = DBHelper.getInstance(this.getContext())
        .getWritableDatabase();
    String tableName = getTableName(uri);
    // Runs every row in one transaction: if the second of three rows fails, the SQLException skips
    // setTransactionSuccessful and endTransaction rolls back the first, so no rows are kept. An
    // empty array commits nothing, sends no notification and returns 0.
    dbWriter.beginTransaction();
    try {
      for (ContentValues cv : values) {

        final long result = dbWriter.replace(tableName, null, cv);
        if (result <= 0) {
          throw new SQLException("Failed to insert row into " + uri);

        }
      }
      dbWriter.setTransactionSuccessful();
      if (values != null && values.length > 0) {
        getContext().getContentResolver().notifyChange(uri, null);
      }
      return values.length;
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure, including a null values array reaching the loop, is rethrown as this generic
      // SQLException after the rollback.
      throw new SQLException("Database operation failed");
    } finally {
      dbWriter.endTransaction();
    }
  }

  /**
   * Maps a matched code to its table name; every code in DBConstant has exactly one case here.
   */
  private String getTableName(Uri uri) throws IllegalArgumentException {
    String tableName;
    switch (uriMatcher.match(uri)) {
      case CODE_PROFILE:
        tableName = TABLE_USER_BIO;
        break;
      case CODE_LIKES:
        tableName = TABLE_LIKES;
        break;
      case CODE_USER_LIKES:
        tableName = TABLE_USER_LIKES;
        break;
      case CODE_EVENTS:
        tableName = TABLE_EVENTS;
        break;
      case CODE_MATCHED_PROFILE:
        tableName = TABLE_MATCHED_PROFILE;
        break;
      case CODE_SYNC_STATUS:
        tableName = TABLE_SYNC_STATUS;
        break;
      case CODE_INTEREST_LIKES:
        tableName = TABLE_INTEREST_LIKES;
        break;
      case CODE_COMMON_EVENTS:
        tableName = TABLE_COMMON_EVENTS;
        break;
      default:
        throw new IllegalArgumentException("Un known table name");

    }
    return tableName;

  }

}
