package com.belleria.connect.db;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    @Test
    public void helperCreatesSportLinkDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        DataBaseHelper helper = new DataBaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(context.getDatabasePath("SportLink.db").exists());
        assertTrue(helper.tabIsExist(DataBaseParameter.Table_Record));
        db.close();
    }
}
