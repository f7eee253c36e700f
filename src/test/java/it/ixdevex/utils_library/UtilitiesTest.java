/*
 * Robolectric tests of static helpers from the utility, metrics and player packages: file access,
 * hashing, HMAC signing and date formatting, shared preferences, log levels, app and device
 * identifiers, and view sizing. Each test calls the helpers directly and compares their results
 * with fixed values.
 */
package it.ixdevex.utils_library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.ixdevex.mediakit.aes4all.SimpleBase64Encoder;
import it.ixdevex.metrics_library.MetricsLog;
import it.ixdevex.secure_player_lib.utils.VersionAppUtils;
import it.ixdevex.secure_player_lib.utils.ViewsUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileHelpersWriteReadAndDelete() throws Exception {
        assertTrue(FileUtils.isRemoteUrl("https://host/a.mpd"));
        assertFalse(FileUtils.isRemoteUrl("/sdcard/a.mpd"));

        String dir = temp.getRoot() + "/a/b";
        assertEquals(dir, FileUtils.createDir(dir));
        assertTrue(FileUtils.writeTextFile(dir + "/f.txt", "one\r\ntwo"));
        // Written with CRLF, the file reads back with LF endings and a newline after every line.
        assertEquals("one\ntwo\n", FileUtils.readTextFile(dir + "/f.txt"));
        // A missing file reads as an empty string instead of failing.
        assertEquals("", FileUtils.readTextFile(dir + "/missing.txt"));
        // inputStream2String drops line breaks, so "one\ntwo" becomes "onetwo".
        assertEquals("onetwo", FileUtils.inputStream2String(new ByteArrayInputStream("one\ntwo".getBytes())));

        // One source stream yields two copies, each giving the full content.
        InputStream[] copies = FileUtils.copyInputStream(new ByteArrayInputStream("abc".getBytes()), 2);
        assertEquals("abc", FileUtils.inputStream2String(copies[0]));
        assertEquals("abc", FileUtils.inputStream2String(copies[1]));

        assertTrue(FileUtils.fileRename(dir + "/f.txt", dir + "/g.txt"));
        assertTrue(FileUtils.deleteRecursive(temp.getRoot() + "/a"));
        assertFalse(new File(temp.getRoot(), "a").exists());
        assertEquals(context.getFilesDir().toString(), FileUtils.getDirectoryInfo(context)[0].path);
    }

    @Test
    public void hashesAndSignature() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashAndCryptoUtilities.sha1("abc", "error"));
        // A null input returns the given fallback instead of a hash.
        assertEquals("error", HashAndCryptoUtilities.sha1(null, "error"));
        // An empty input gives an empty string, not a digest.
        assertEquals("", HashAndCryptoUtilities.MD5(""));
        assertEquals("b0a402b1a7dad088be65681e1e198dc6", HashAndCryptoUtilities.MD5("abc"));

        Date date = new Date(784111777000L);
        // RFC 1123 form, in GMT.
        assertEquals("Sun, 06 Nov 1994 08:49:37 GMT", DateUtils.toUTCDateString(date));
        HashAndCryptoUtilities.setHmacSecret(null);
        // With no secret set, HMAC returns null.
        assertNull("no built-in key signs", HashAndCryptoUtilities.HMAC("http://host/path", false, date));
        HashAndCryptoUtilities.setHmacSecret("secret-1");
        String signature = HashAndCryptoUtilities.HMAC("http://host/Path?x=1", false, date);
        // Neither the host nor the case of the path changes the signature. The boolean flag does,
        // and so does a date one second later; text that is not a URL gives null.
        assertEquals(signature, HashAndCryptoUtilities.HMAC("http://other/path?x=1", false, date));
        assertNotEquals(signature, HashAndCryptoUtilities.HMAC("http://host/path?x=1", true, date));
        assertNotEquals(signature, HashAndCryptoUtilities.HMAC("http://host/path?x=1", false, new Date(784111778000L)));
        assertNull(HashAndCryptoUtilities.HMAC("not a url", false, date));

        assertEquals("aGVsbG8=", SimpleBase64Encoder.encodeString("hello"));
    }

    @Test
    public void preferencesKeepValuesAndLists() {
        MySharedPreferences.saveStringArray(context, "names", new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), MySharedPreferences.getStringArrayFromShared(context, "names"));
        MySharedPreferences.saveLongArray(context, "ids", new ArrayList<>(Arrays.asList(1L, 2L)));
        assertEquals(Long.valueOf(2L), MySharedPreferences.getLongArrayFromShared(context, "ids").get(1));
        // A key never saved gives an empty list, not null.
        assertTrue(MySharedPreferences.getStringArrayFromShared(context, "none").isEmpty());
        MySharedPreferences.saveIntValue(context, "n", 7);
        assertEquals(7, MySharedPreferences.getIntFromShared(context, "n", 0));
        MySharedPreferences.remove(context, "n");
        // After remove() the supplied default is returned.
        assertEquals(0, MySharedPreferences.getIntFromShared(context, "n", 0));
    }

    @Test
    public void logLevelReachesBothLogs() {
        SecurePlayerLog.setLoggingLevel(SecurePlayerLog.WARNINGS);
        // Setting the level on SecurePlayerLog also sets it on MetricsLog, and the two classes'
        // level constants compare equal.
        assertEquals(SecurePlayerLog.WARNINGS, MetricsLog.getLoggingLevel());
        SecurePlayerLog.setLoggingLevel(SecurePlayerLog.VERBOSE);
        assertEquals(MetricsLog.VERBOSE, MetricsLog.getLoggingLevel());
    }

    @Test
    public void appNameAndDeviceIdAreStable() {
        assertEquals("videoapp", VersionAppUtils.getApplicationName(context));
        String deviceId = DeviceId.getId(context);
        // The app device id is the application name, a colon, then DeviceId's id, and repeated
        // calls return the same id.
        assertEquals("videoapp:" + deviceId, VersionAppUtils.getAppDeviceId(context));
        assertEquals(deviceId, DeviceId.getId(context));
    }

    @Test
    public void viewSizesAreScaled() {
        View view = new View(context);
        ViewsUtils.setViewSize(view, 33, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f);
        // 33 × 1.5 = 49.5 is rounded to 50, not truncated to 49.
        assertEquals(50, view.getLayoutParams().width);
        // MATCH_PARENT is kept as is rather than scaled.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        ViewsUtils.setViewSize(view, ViewGroup.LayoutParams.WRAP_CONTENT, 10);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view.getLayoutParams().width);
        float density = context.getResources().getDisplayMetrics().density;
        // dp are converted to pixels with half-up rounding; at density 1.5, 5 dp is 7.5 + 0.5 = 8
        // px.
        assertEquals((int) (5 * density + 0.5f), ViewsUtils.getScaled(context, 5));
    }
}
