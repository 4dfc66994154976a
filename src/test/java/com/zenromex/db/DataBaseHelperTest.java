/*
 * Opens DataBaseHelper on a new Robolectric database and checks two things: that creation builds
 * the app's tables, and that onUpgrade runs the creation script again without losing existing
 * rows.
 */
package com.zenromex.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    @Test
    public void newDatabaseHasTheAppSchema() {
        SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('cliente','pedido','pedidodet','RECAUDACION','USUARIO','NOTAVISITA')", null);
        // The count is 6 only if each of the six names exists as a table.
        assertEquals(6, c.getCount());
        c.close();
    }

    @Test
    public void upgradeRunsTheScriptAgainKeepingTheRecords() {
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // This insert succeeds only if every other pedido column allows null or has a default.
        db.execSQL("insert into pedido (idcustomer) values (101)");
        // What SQLiteOpenHelper does when DB_VERSION is raised.
        helper.onUpgrade(db, 1, 2);
        assertEquals(1, DatabaseUtils.longForQuery(db, "select count(*) from pedido", null));
        // TIPOVISITA holds exactly 2 rows after the upgrade, so running the script again must not
        // double its seed rows.
        assertEquals(2, DatabaseUtils.longForQuery(db, "select count(*) from TIPOVISITA", null));
    }
}
