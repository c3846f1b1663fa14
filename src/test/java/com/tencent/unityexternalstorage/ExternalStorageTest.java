/*
 * Checks that external storage counts as writable only in the MEDIA_MOUNTED state, and that
 * getExternalStoragePublicPicturePath then returns the public Pictures directory, which exists as
 * a directory afterwards. When storage is mounted read-only, the storage is not writable and the
 * path is an empty string.
 */
package com.tencent.unityexternalstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExternalStorageTest {

    @Test
    public void picturePathOnlyWhenWritable() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(ExternalStorage.isExternalStorageWritable());
        String path = ExternalStorage.getExternalStoragePublicPicturePath();
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), path);
        assertTrue(new File(path).isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(ExternalStorage.isExternalStorageWritable());
        assertEquals("", ExternalStorage.getExternalStoragePublicPicturePath());
    }
}
