/*
 * Robolectric tests for the helper classes: turnpoint number packing, HMAC hex output, QR bitmaps,
 * time zone arithmetic, airspace text parsing, JSON field lookup, file and asset copying gated on
 * mounted storage, clipboard text, toasts and small text formatters. startApp fills the launcher
 * statics, and tests that touch files, the clipboard or toasts call it first.
 */
package misavia.pgrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * Creating the launcher sets the context and paths; the storage state must be set beforehand,
     * because onCreate reads it once.
     */
    static void startApp(boolean mounted) {
        if (mounted) ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupActivity(PGRaceActivity.class);
    }

    @Test
    public void turnpointTextDecodesBack() {
        String tp = CoordCompress.encodeTP(-33.867851, 151.207324, 0, 400);
        // Coordinates come back as whole numbers of 1e-5 degrees, so -33.867851 gives -3386785;
        // altitude and radius are kept as given.
        assertEquals(Arrays.asList(-3386785, 15120732, 0, 400), CoordCompress.decodeNums(tp));
        StringBuilder seventeen = new StringBuilder();
        CoordCompress.encodeNum(seventeen, 17);
        assertEquals("a@", seventeen.toString());
        // a trailing unfinished group is dropped
        assertEquals(Arrays.asList(17, 0), CoordCompress.decodeNums("a@?a"));
    }

    /**
     * The last argument is the number of hex characters kept, 16 here.
     */
    @Test
    public void hmacSha256GivesTheLeadingHexOfThePublishedVector() {
        // RFC 4231 test case 2
        assertEquals("5bdcc146bf60754e",
                crypto.hmacSha256("Jefe", "what do ya want for nothing?", 16));
    }

    @Test
    public void qrCodeBitmapDecodesBackToTheText() throws Exception {
        // The bitmap is read back with the ZXing decoder to show that it encodes exactly the given
        // text.
        Bitmap bmp = pg_race_utilities.encodeAsQRcode("task:Alps-1;tp:aGb?");
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels)));
        assertEquals("task:Alps-1;tp:aGb?", new QRCodeReader().decode(image).getText());
        // Empty text yields null instead of a bitmap.
        assertNull(pg_race_utilities.encodeAsQRcode(""));
    }

    @Test
    public void timesConvertAndWrapAcrossMidnight() {
        // The offset is in minutes east of UTC and is subtracted: 9:15 - 5:30 = 3:45.
        assertEquals("03:45", pg_race_utilities.UTC_HHMM_from_Turnpoint_Timezone_HHMM(9, 15, 330));
        // Results wrap around midnight: 1:00 - 2:00 gives 23:00, and 23:30 + 1:00 gives 00:30.
        assertEquals("23:00", pg_race_utilities.UTC_HHMM_from_Turnpoint_Timezone_HHMM(1, 0, 120));
        assertEquals("00:30", pg_race_utilities.UTC_HHMM_from_Turnpoint_Timezone_HHMM(23, 30, -60));
        // The reverse direction adds the offset: 23:30 + 2:00 = 01:30; empty input gives Unk.
        assertEquals("01:30", pg_race_utilities.Local_UTC_TZ_offset("23:30", 120));
        assertEquals("23:30", pg_race_utilities.Local_UTC_TZ_offset("00:30", -60));
        assertEquals("Unk", pg_race_utilities.Local_UTC_TZ_offset("", 60));
        TimeZone zone = TimeZone.getDefault();
        try {
            // The phone-time helpers use the default time zone, so it is replaced here and
            // restored in finally to keep other tests unaffected.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            // 10:00 at +5:30 is 04:30 UTC, and 02:00 falls back to 20:30 of the previous day.
            assertEquals("04:30", pg_race_utilities.UTC_HHMM_from_Local_Phone_HHMM(10, 0));
            assertEquals("20:30", pg_race_utilities.UTC_HHMM_from_Local_Phone_HHMM(2, 0));
            assertEquals("01:30", pg_race_utilities.LocalHHMMfromUTCHHmmssZ("20:00:00Z"));
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00"));
            assertEquals("02:00", pg_race_utilities.UTC_HHMM_from_Local_Phone_HHMM(23, 0));
            assertEquals("22:00", pg_race_utilities.LocalHHMMfromUTCHHmmssZ("01:00:00Z"));
            assertEquals("Unk", pg_race_utilities.LocalHHMMfromUTCHHmmssZ(""));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void airspaceFieldsParse() {
        // Colon-separated degrees, minutes and seconds: 51 + 30/60 + 36/3600 = 51.51, and W makes
        // 10/60 + 12/3600 = 0.17 negative.
        LatLng dms = pg_race_utilities.getLatLngfromDMS("51:30:36N 000:10:12W");
        assertEquals(51.51, dms.latitude, 1e-5);
        assertEquals(-0.17, dms.longitude, 1e-5);
        // Decimal minutes also work: 33 + 52.5/60 = 33.875, negated for S.
        LatLng dm = pg_race_utilities.getLatLngfromDMS("33:52.5S 151:12.6E");
        assertEquals(-33.875, dm.latitude, 1e-5);
        assertEquals(151.21, dm.longitude, 1e-5);
        // Plain decimal degrees are not recognised and give 0, 0.
        LatLng other = pg_race_utilities.getLatLngfromDMS("51.5 -0.17");
        assertEquals(0.0, other.latitude, 0);
        assertEquals(0.0, other.longitude, 0);

        assertEquals(0, pg_race_utilities.getfeetfromALAH("GND"));
        assertEquals(0, pg_race_utilities.getfeetfromALAH("SFC"));
        // Flight levels are hundreds of feet, so FL195 is 19500; unlimited maps to 100000, and
        // unparseable text maps to 0.
        assertEquals(19500, pg_race_utilities.getfeetfromALAH("FL195"));
        assertEquals(100000, pg_race_utilities.getfeetfromALAH("UNLTD"));
        assertEquals(2500, pg_race_utilities.getfeetfromALAH("2500ft"));
        assertEquals(0, pg_race_utilities.getfeetfromALAH("ask ATC"));

        ArrayList<String> names = new ArrayList<>(Arrays.asList("ATZ A", "ATZ B"));
        ArrayList<Integer> tops = new ArrayList<>(Arrays.asList(1500, 3000));
        ArrayList<Integer> bases = new ArrayList<>(Arrays.asList(0));
        // Feet are also shown as whole metres, 1500 × 0.3048 = 457.2 giving 457. ATZ B has no base
        // entry because bases holds one value, so only its top appears.
        assertEquals("\u2912 1500 ft   457m  \u2913 0 ft   0m",
                pg_race_utilities.findAtzZoneTopBase("ATZ A", names, tops, bases));
        assertEquals("\u2912 3000 ft   914m",
                pg_race_utilities.findAtzZoneTopBase("ATZ B", names, tops, bases));
        assertEquals("", pg_race_utilities.findAtzZoneTopBase("ATZ C", names, tops, bases));
    }

    @Test
    public void taskJsonFieldsOrTheDefault() {
        String json = "{\"name\":\"Hill & Lake\",\"lat\":\"51.5\",\"r\":400,\"alt\":\"high\"}";
        // Quoted and bare numbers both parse; a missing key or a value that is not a number
        // returns the default.
        assertEquals(51.5, pg_race_utilities.Task_Dbl_Find(json, "lat", 0.0), 0);
        assertEquals(400.0, pg_race_utilities.Task_Dbl_Find(json, "r", 0.0), 0);
        assertEquals(-1.0, pg_race_utilities.Task_Dbl_Find(json, "lng", -1.0), 0);
        assertEquals(-1.0, pg_race_utilities.Task_Dbl_Find(json, "alt", -1.0), 0);
        assertEquals("Hill & Lake", pg_race_utilities.Task_Param_Find(json, "name", "?"));
        // Task_Param_Find returns the value as text even when it is a bare number.
        assertEquals("400", pg_race_utilities.Task_Param_Find(json, "r", "?"));
        assertEquals("?", pg_race_utilities.Task_Param_Find(json, "ssss", "?"));
    }

    @Test
    public void filesAreWrittenOnlyWhileMountedAndCopiedAndRead() {
        // With storage unmounted, saving fails and creates no file.
        startApp(false);
        String dir = PGRaceActivity.environmentpath;
        assertFalse(pg_race_utilities.saveStringToFile(dir, "task.txt", "x"));
        assertFalse(new File(dir + "task.txt").exists());

        // Restarting with storage mounted reuses the same dir, since environmentpath comes from
        // the app files folder.
        startApp(true);
        assertTrue(pg_race_utilities.saveStringToFile(dir, "task.txt", "line 1\n\tline 2"));
        File copy = new File(dir + "copy.txt");
        assertTrue(pg_race_utilities.copyFile(new File(dir + "task.txt"), copy));
        assertEquals("line 1\n\tline 2", pg_race_utilities.filePathIntoString(copy.getPath(), false));
        // The true flag drops newlines and tabs from the text read.
        assertEquals("line 1line 2", pg_race_utilities.filePathIntoString(copy.getPath(), true));
        assertFalse(pg_race_utilities.copyFile(new File(dir + "none.txt"), copy));

        // test_asset.txt is an asset bundled for the test. Copying it succeeds once, returns false
        // when the file is already in the folder, and returns false for an asset that does not
        // exist.
        assertTrue(pg_race_utilities.copy_asset_to_folder(dir, "test_asset.txt"));
        assertEquals("bundled by the test\n",
                pg_race_utilities.filePathIntoString(dir + "test_asset.txt", false));
        assertFalse(pg_race_utilities.copy_asset_to_folder(dir, "test_asset.txt"));
        assertFalse(pg_race_utilities.copy_asset_to_folder(dir, "no_asset.txt"));
    }

    @Test
    public void clipboardPlainTextElseEmpty() {
        startApp(false);
        ClipboardManager clipboard = (ClipboardManager)
                PGRaceActivity.PGRaceContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // With nothing on the clipboard, or with a clip holding an intent instead of text, the
        // result is empty.
        assertEquals("", pg_race_utilities.getClipBoardText());
        clipboard.setPrimaryClip(ClipData.newIntent("task", new Intent()));
        assertEquals("", pg_race_utilities.getClipBoardText());
        clipboard.setPrimaryClip(ClipData.newPlainText("task", "aGb?@"));
        assertEquals("aGb?@", pg_race_utilities.getClipBoardText());
    }

    @Test
    public void toastShowsAtTheTopLongOrShort() {
        startApp(false);
        // The flag picks long or short duration; both show at the top of the screen.
        pg_race_utilities.toast("Task saved", true);
        assertEquals("Task saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        pg_race_utilities.toast("Saved", false);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void textHelpers() {
        // A two-letter code becomes its pair of regional indicator symbols; a three-letter code
        // gives ??.
        assertEquals("\uD83C\uDDEC\uD83C\uDDE7", pg_race_utilities.flagEmojiForCountry("GB"));
        assertEquals("??", pg_race_utilities.flagEmojiForCountry("GBR"));
        assertEquals("FF", pg_race_utilities.integer_to_hex(255));
        // Negative numbers keep a minus sign rather than a two's complement form.
        assertEquals("-FF", pg_race_utilities.integer_to_hex(-255));
        ArrayList<String> found = new ArrayList<>(Arrays.asList("A", "B"));
        // New items are appended once each, the Unknown value is skipped, and nothing after the
        // null is added, so D is missing.
        assertEquals(Arrays.asList("A", "B", "C"), pg_race_utilities.mergeArrayLists(found,
                new ArrayList<>(Arrays.asList("B", "Unknown", "C", null, "D")), "Unknown"));
        Location loc = new Location("test");
        loc.setLatitude(51.123456);
        loc.setLongitude(-0.5);
        // true puts latitude first and false puts longitude first, each with the given decimals
        // and separator.
        assertEquals("51.123,-0.500", pg_race_utilities.stringForLocation(loc, ",", 3, true));
        assertEquals("-0.5 51.1", pg_race_utilities.stringForLocation(loc, " ", 1, false));
    }
}
