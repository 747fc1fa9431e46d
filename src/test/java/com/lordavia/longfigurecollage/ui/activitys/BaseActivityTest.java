/*
 * Checks BaseActivity.nextFolderNumber against NineCut(RxC)K folders made in
 * FileUtils.getExternalAppDir(): it returns 0 while none exist, and the test then checks the
 * values after each new folder. Storage is mounted first so the app folder sits on Robolectric's
 * external storage, and the activity is only created, never resumed.
 */
package com.lordavia.longfigurecollage.ui.activitys;

import com.lordavia.longfigurecollage.TestDevice;
import com.lordavia.longfigurecollage.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** The number of the next NineCut(RxC)K folder: 0 in an empty folder, else the largest K plus one. */
    @Test
    public void nextFolderNumberNumbersTheNextGridFolder() {
        TestDevice.mountStorage();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        assertEquals(0, activity.nextFolderNumber());
        File dir = FileUtils.getExternalAppDir();
        assertTrue(new File(dir, "NineCut(10x3)7").mkdir());
        assertEquals(1, activity.nextFolderNumber());
        assertTrue(new File(dir, "NineCut(3x3)0").mkdir());
        assertTrue(new File(dir, "NineCut(2x3)4").mkdir());
        assertEquals(5, activity.nextFolderNumber());
    }
}
