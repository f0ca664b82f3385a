package com.velrera.db;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.velrera.parser.BaseParser;
import com.velrera.startup.R;
import com.velrera.vo.LikeCore;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Seeds likes_core from the bundled JSON resource, on the IntentService worker thread.
 */
public class InitDB extends IntentService {

  public InitDB() {
    super("DBInit");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    /*
     * This function should create the Likes Data in the DB store. This data
     * should come from the File
     */
    initLikesData();
  }

  /*
   * This Functions will check whether the data is already present in the DB or
   * not. If it is not present in the DB Store it is inserted into the DB table
   */
  private void initLikesData() {

    try {
      Cursor cursor = getContentResolver().query(DBConstant.LIKE_URI, null,
          null, null, null);
      // Seeding happens only while likes_core is empty. likes_core has no key, so a second load
      // would duplicate every row.
      int count = cursor.getCount();
      cursor.close();
      if (count == 0) {
        InputStream XmlFileInputStream = getResources().openRawResource(
                R.raw.likesjson);
        // IOUtils.toString(InputStream) decodes with the platform default charset.
        String jsonData = IOUtils.toString(XmlFileInputStream);
        XmlFileInputStream.close();
        BaseParser<LikeCore> baseParser = new BaseParser<LikeCore>();
        List<LikeCore> likesDataList = baseParser.parseList(jsonData, LikeCore.class);

        /*
        * Fill the Likes Core table with the parsed data
        */
        DBAdapter dbAdapter = new DBAdapter(getApplicationContext());
        dbAdapter.updateLikeCoreData(likesDataList);
      }
    } catch (Exception e) {
      // Any failure is only printed. The table then stays empty, so a later run of this service
      // tries again.
      e.printStackTrace();
    }

  }

}
