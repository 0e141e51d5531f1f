package com.evbelix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores saved Wi-Fi entries as ssid/password rows in table wifilist.
 */
public class WiFiDBHelper extends SQLiteOpenHelper {


    public WiFiDBHelper(Context context) {
        // Schema version 1; raising it runs onUpgrade against existing databases.
        super(context, "WiFiDBHelper3.db", null, 1);
    }

    // onCreate는 데이터베이스가 처음 만들어질 때 실행되는 콜백 메소드, 필요한 테이블을 새로 만들 수 있음
    // 즉 데이터베이스가 한번도 생성이 안되있을 경우 onCreate메소드 실행
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table wifilist" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ssid TEXT," +
                "password TEXT" +
                ");");
    }


    //onUpgrde는 데이터베이스를 업그레이드해야 할 때 실행되는 콜백 메소드,
    // 이름 변경이나 테이블이 삭제되는 등의 DB 작업이 필요할 때 onUpgrade() 메소드에서 처리

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {

            // Upgrading drops the table, so every saved ssid and password is lost and onCreate
            // recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS wifilist");

            onCreate(db);
        }
    }
}
