/*
 * Checks that ResourcesUtil finds PNGs only after they are written to external storage, and that
 * it scales them by screen density.
 */
package cc.belvoza.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import cc.valdalor.jysl.SdkTest;

/** Images in external storage for the SDK's screens. */
public class ResourcesUtilTest extends SdkTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void externalImagesScaledFrom160DpiOrAsStoredOrNull() throws Exception {
        Context game = startGame().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Nothing has been written yet, so both lookups return null.
        assertNull(ResourcesUtil.getDrawable(game, "bg"));
        assertNull(ResourcesUtil.getDrawable("bg"));
        File dir = new File(Environment.getExternalStorageDirectory(), "jyslgame/resource");
        dir.mkdirs();
        // Both names get the same 10x20 image.
        for (String name : new String[]{"valdalor_bg", "bg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // On xhdpi (320 dpi) the 20-pixel-tall image, read as 160 dpi, doubles to 40.
        assertEquals(40, ResourcesUtil.getBitmap(game, "bg", 160).getHeight());
        // With the game context the 10-pixel width doubles to 20; without a context it stays 10,
        // as stored.
        assertEquals(20, ResourcesUtil.getDrawable(game, "bg").getIntrinsicWidth());
        assertEquals(10, ResourcesUtil.getDrawable("bg").getIntrinsicWidth());
        assertNull(ResourcesUtil.getNinePatchDrawable(game, "bg"));  // a plain PNG has no chunk
        // Passing a density does not change that.
        assertNull(ResourcesUtil.getNinePatchDrawable(game, "bg", 320));
    }
}
