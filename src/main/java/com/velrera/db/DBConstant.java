/*
 * Defines the names and numbers shared by the local SQLite store and its content provider: the
 * database name and version, each table's name, column names and CREATE TABLE statement, one
 * content Uri per table, the integer codes that map those Uris back to tables, and the values of
 * the sync status column. DBHelper runs the CREATE statements and uses the version to decide when
 * to rebuild, while DBProvider registers the Uris and codes in its UriMatcher. A table name, its
 * Uri, its code and its getTableName case must be kept together when a table is added or renamed.
 */
package com.velrera.db;

import android.net.Uri;

public interface DBConstant {

  String DB_NAME = "bliss";
  /**
   * When this number rises on an existing install, DBHelper.onUpgrade drops every table and reruns
   * onCreate, so all stored rows are lost; any change to a CREATE statement below reaches existing
   * installs only through such a raise.
   */
  int DB_VERSION = 7;

  String BASE_URI = "content://com.velrera.startup.provider/";
  /**
   * Must equal the authority inside BASE_URI, otherwise the Uris built below do not match what
   * DBProvider registers and getTableName throws IllegalArgumentException.
   */
  String AUTHORITY = "com.velrera.startup.provider";

  /**
   * Shared by the user_bio and matches tables, whose statements both start with this column.
   */
  String ID = "_id";

  String TABLE_USER_BIO = "user_bio";
  String U_FIRST_NAME = "first_name";
  String U_LAST_LOGIN_TIME = "last_login";
  String U_BIO = "user_bio";
  String U_NAME = "name";
  String U_PRIMARY = "primary_photo";
  String U_SECONDARY = "second";
  String U_THIRD = "third";
  String U_GENDER = "gender";
  String U_BIRTHDAY = "birthday";
  String U_MIDDLE_NAME = "middle_name";
  String U_LAST_NAME = "last_name";
  String U_EMAIL = "email";
  String U_INSTAGRAM = "instagram";
  String U_LINKEDIN = "linkedin";
  String U_STATUS = "status";
  String U_DISTANCE = "distance";
  String U_BLOCK_TIME = "time";
  String U_REL_E1 = "email_one";
  String U_REL_E2 = "email_two";
  String U_REL_E3 = "email_three";
  String U_HOME_TOWN = "homwtown";
  String U_EDU_HISTORY = "educatoin_history";
  String U_WORK_HISTORY = "work_history";
  String U_MAIL_STATUS = "mail_status";

  /**
   * Here _id carries no PRIMARY KEY or UNIQUE constraint, so several rows may share an _id, and
   * DBProvider.bulkInsert's replace has no conflict to resolve and adds a row each time.
   */
  String CT_USER_PROFILE =
      " CREATE TABLE " +
          TABLE_USER_BIO +
          " ( " +
          ID +
          "  VARCHAR , " +
          U_FIRST_NAME +
          " VARCHAR , " +
          U_LAST_LOGIN_TIME +
          " DATETIME , " +
          U_BIO +
          " VARCHAR , " +
          U_NAME +
          " VARCHAR , " +
          U_PRIMARY +
          " VARCHAR , " +
          U_SECONDARY +
          " VARCHAR, " +
          U_THIRD +
          " VARCHAR , " +
          U_GENDER +
          " VARCHAR ," +
          U_BIRTHDAY +
          " VARCHAR ," +
          U_MIDDLE_NAME +
          " VARCHAR ," +
          U_LAST_NAME +
          " VARCHAR," +
          U_EMAIL +
          " VARCHAR ," +
          U_INSTAGRAM +
          " VARCHAR , " +
          U_LINKEDIN +
          " VARCHAR ," +
          U_STATUS +
          " VARCHAR ," +
          U_BLOCK_TIME +
          " VARCHAR , " +
          U_REL_E1 +
          " VARCHAR , " +
          U_REL_E2 +
          " VARCHAR , " +
          U_REL_E3 +
          " VARCHAR, " +
          U_HOME_TOWN +
          " VARCHAR , " +
          U_EDU_HISTORY +
          " VARCHAR , " +
          U_WORK_HISTORY +
          " VARCHAR , " +
          U_DISTANCE +
          " VARCHAR , " +
          U_MAIL_STATUS + " VARCHAR" + " )";

  /**
   * InitDB seeds this table from a bundled JSON resource, and only when a query on LIKE_URI
   * returns zero rows.
   */
  String TABLE_LIKES = "likes_core";
  String L_ID = "_id";
  String L_URL = "url";

  String CT_LIKES =
      " CREATE TABLE " +
          TABLE_LIKES +
          " ( " +
          L_ID +
          "  VARCHAR , " +
          L_URL +
          " VARCHAR" +
          " )";

  String TABLE_EVENTS = "events";
  String E_ID = "_id";
  String E_NAME = "name";
  String E_LOCATION = "location";
  String E_START_TIME = "start_time";
  String E_DAY_OF_MONTH = "day_of_month";

  /**
   * Here _id is the PRIMARY KEY, so bulkInsert's replace of an event whose _id already exists
   * deletes the old row and stores the new one; sending _id "e1" twice leaves one row.
   */
  String CT_EVENT =
      " CREATE TABLE " +
          TABLE_EVENTS +
          " ( " +
          E_ID +
          " VARCHAR PRIMARY KEY , " +
          E_NAME +
          " VARCHAR , " +
          E_LOCATION +
          "  VARCHAR , " +
          E_START_TIME +
          "  DATETIME ," +
          E_DAY_OF_MONTH + " VARCHAR" + " )";

  String TABLE_COMMON_EVENTS = "com_events";
  String CE_ID = "_id";
  String CE_NAME = "name";
  String CE_LOCATION = "location";
  String CE_START_TIME = "start_time";
  String CE_DAY_OF_MONTH = "day_of_month";

  /**
   * Same columns and key as the events table, kept as a separate table with its own Uri and code.
   */
  String CT_COMMON_EVENTS =
      " CREATE TABLE " +
          TABLE_COMMON_EVENTS +
          " ( " +
          CE_ID +
          " VARCHAR PRIMARY KEY , " +
          CE_NAME +
          " VARCHAR , " +
          CE_LOCATION +
          "  VARCHAR , " +
          CE_START_TIME +
          "  DATETIME ," +
          CE_DAY_OF_MONTH + " VARCHAR" + " )";


  String TABLE_USER_LIKES = "user_likes";
  String UL_ID = "_id";
  String UL_PAGE_NAME = "name";
  String UL_LIKES = "likes";
  String UL_PAGE_URL = "page_url";
  String UL_ICON = "icon";
  /**
   * The PRIMARY KEY on _id makes a repeated page _id overwrite the earlier row during bulkInsert.
   */
  String CT_USER_LIKES =
      " CREATE TABLE " +
          TABLE_USER_LIKES +
          " ( " +
          UL_ID +
          "  VARCHAR PRIMARY KEY , " +
          UL_PAGE_NAME +
          "  VARCHAR , " +
          UL_LIKES +
          " VARCHAR , " +
          UL_ICON +
          " VARCHAR , " +
          UL_PAGE_URL + "  VARCHAR" + " )";

  String TABLE_INTEREST_LIKES = "interest_likes";
  String IN_PAGE_LIKES = "likes";
  String IN_PAGE_NAME = "name";
  String IN_PAGE_URL = "page_url";
  /**
   * Reuses UL_ID, so this table's key column is also "_id".
   */
  String IN_ID = UL_ID;

  String CT_LI_USER_LIKES =
      " CREATE TABLE " +
          TABLE_INTEREST_LIKES +
          " ( " +
          IN_ID +
          "  VARCHAR PRIMARY KEY , " +
          IN_PAGE_NAME +
          " VARCHAR ," +
          IN_PAGE_LIKES +
          " VARCHAR , " +
          IN_PAGE_URL + "  VARCHAR" + " )";

  String TABLE_MATCHED_PROFILE = "matches";
  /**
   * Same column list as CT_USER_PROFILE, so ContentValues built for one profile table fit the
   * other; both strings must change together.
   */
  String CT_MATCHED_USER_PROFILE =
      " CREATE TABLE " +
          TABLE_MATCHED_PROFILE +
          " ( " +
          ID +
          "  VARCHAR , " +
          U_FIRST_NAME +
          " VARCHAR , " +
          U_LAST_LOGIN_TIME +
          " DATETIME , " +
          U_BIO +
          " VARCHAR , " +
          U_NAME +
          " VARCHAR , " +
          U_PRIMARY +
          " VARCHAR , " +
          U_SECONDARY +
          " VARCHAR, " +
          U_THIRD +
          " VARCHAR , " +
          U_GENDER +
          " VARCHAR ," +
          U_BIRTHDAY +
          " VARCHAR ," +
          U_MIDDLE_NAME +
          " VARCHAR ," +
          U_LAST_NAME +
          " VARCHAR," +
          U_EMAIL +
          " VARCHAR ," +
          U_INSTAGRAM +
          " VARCHAR , " +
          U_LINKEDIN +
          " VARCHAR ," +
          U_STATUS +
          " VARCHAR ," +
          U_BLOCK_TIME +
          " VARCHAR , " +
          U_REL_E1 +
          " VARCHAR , " +
          U_REL_E2 +
          " VARCHAR , " +
          U_REL_E3 +
          " VARCHAR, " +
          U_HOME_TOWN +
          " VARCHAR , " +
          U_EDU_HISTORY +
          " VARCHAR , " +
          U_WORK_HISTORY +
          " VARCHAR , " +
          U_DISTANCE +
          " VARCHAR , " +
          U_MAIL_STATUS + " VARCHAR" + " )";

  String TABLE_SYNC_STATUS = "SyncStatus";
  String S_STATUS = "status";
  String S_TABLE_NAME = "table_name";
  String S_ID = "page_id";

  /**
   * Has no _id column; each row pairs a page_id and a table_name with an INTEGER status holding
   * one of the values at the end of this interface.
   */
  String CT_SYNC =
      "CREATE TABLE " +
          TABLE_SYNC_STATUS +
          " ( " +
          S_STATUS +
          " INTEGER , " +
          S_TABLE_NAME +
          " VARCHAR , " +
          S_ID + " VARCHAR" + " )";

  // Uri Declaration
  Uri PROFILE_URI = Uri.parse(BASE_URI + TABLE_USER_BIO);
  /**
   * Like PROFILE_URI, each Uri is BASE_URI plus a table name, so its single path segment is
   * exactly what DBProvider registered for that table.
   */
  Uri MATCHED_PROFILE_URI = Uri.parse(BASE_URI + TABLE_MATCHED_PROFILE);
  Uri LIKE_URI = Uri.parse(BASE_URI + TABLE_LIKES);
  Uri USER_LIKES_URI = Uri.parse(BASE_URI + TABLE_USER_LIKES);
  Uri INTEREST_LIKES_URI = Uri.parse(BASE_URI + TABLE_INTEREST_LIKES);
  Uri EVENTS_URI = Uri.parse(BASE_URI + TABLE_EVENTS);
  Uri COMMON_EVENTS_URI = Uri.parse(BASE_URI + TABLE_COMMON_EVENTS);
  Uri SYNC_URI = Uri.parse(BASE_URI + TABLE_SYNC_STATUS);


  /**
   * DBProvider's getTableName switches on these codes, so each must stay distinct; a repeated
   * value would become a duplicate case label and fail to compile.
   */
  int CODE_PROFILE = 100;
  int CODE_LIKES = 101;
  int CODE_USER_LIKES = 102;
  int CODE_EVENTS = 103;
  int CODE_SYNC_STATUS = 104;
  int CODE_INTEREST_LIKES = 106;
  int CODE_COMMON_EVENTS = 107;
  int CODE_MATCHED_PROFILE = 110;


    /*
     * Values of the SyncStatus status column
     */


  int IN_SYNC = 1;
  /**
   * SYNC_FAILED is 0, the integer written to status when a sync attempt did not succeed.
   */
  int HAS_TO_SYNC = 2;
  int SYNC_FAILED = 0;

}
