/*
 * Static helpers that read shared state from the activity (context, asset manager, logger, mounted
 * flag) and keep none of their own. They cover text formatting (altitude strings, flag emoji, hex,
 * clock conversions between phone, turnpoint and UTC time), file and asset I/O, light string
 * scanning of task JSON and airspace coordinates, and spherical geometry on LatLng points. The
 * geometry helpers build on each other. Distance and bearing come from android Location, and
 * LatLng_from_Dist_Brg turns a distance and bearing back into a point. ClosestLoc and
 * projectedLatLng combine these to place a racer on a line between two points.
 */
package misavia.pgrace;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static misavia.pgrace.PGRaceActivity.Media_Mounted;
import static misavia.pgrace.PGRaceActivity.PGRaceContext;
import static misavia.pgrace.PGRaceActivity.assetManager;
import static misavia.pgrace.PGRaceActivity.logger;

public class pg_race_utilities {
    /**
     * Looks up Zone_Name in Names and uses that first index into the parallel Tops and Bases
     * lists, both in feet. Each part is added only when its list is long enough, so a missing base
     * still yields the top text. Returns an empty string when the name is empty, Names is empty or
     * the name is absent.
     */
    public static String findAtzZoneTopBase(String Zone_Name, ArrayList<String> Names, ArrayList<Integer> Tops, ArrayList<Integer> Bases) {
        String xstr = "";
        StringBuilder sb = new StringBuilder();
        if (!Zone_Name.isEmpty() && Names.size() > 0) {
            if (Names.contains(Zone_Name)) {
                int j = Names.indexOf(Zone_Name);  //tops and bases will have the same index as names
                if (Tops.size() > j) {
                    int Top = Tops.get(j);
                    // Feet to metres, rounded: a top of 2000 ft gives 2000 / 3.28084 = 609.6, so
                    // 610m.
                    int TopM = Math.round(Top / 3.28084f);
                    sb.append(symbols.upAr2BrSymbol).append(" ").append(Top).append(" ft").append("   ").append(TopM).append("m");
                }
                if (Bases.size() > j) {
                    int Base = Bases.get(j);
                    int BaseM = Math.round(Base / 3.28084f);
                    sb.append("  ").append(symbols.dnAr2BrSymbol).append(" ").append(Base).append(" ft").append("   ").append(BaseM).append("m");
                }
                xstr = sb.toString();
            }
        }
        return xstr;
    }

    /**
     * merge 2 string arrayLists, and convert to CharSequence
     * include exception handling which returns merged lists up to error
     *
     * @param AL1             first list
     * @param AL2             second list (being merged)
     * @param exclude_enttity ignore this string ("" or "Unknwon" for example)
     * @return merged list as CharSequence array*/
    public static CharSequence[] mergeArrListsChrSeq(ArrayList<String> AL1, ArrayList<String> AL2, String exclude_enttity) {
        return mergeArrayLists(AL1, AL2, exclude_enttity).toArray(new CharSequence[0]);
    }

    /**
     * merge 2 string arrayLists
     * include exception handling which returns merged lists up to error
     *
     * @param AL1             first list
     * @param AL2             second list (being merged)
     * @param exclude_enttity ignore this string ("" or "Unknwon" for example)
     * @return merged list*/
    public static ArrayList<String> mergeArrayLists(ArrayList<String> AL1, ArrayList<String> AL2, String exclude_enttity) {
        // The result starts as a copy of AL1, so AL1's order, its duplicates and any of its
        // entries equal to exclude_enttity are kept; only AL2 entries are filtered.
        ArrayList<String> merged_list = new ArrayList<>(AL1);
        try {
            for (int i = 0; i < AL2.size(); i++) {
                String Entity = AL2.get(i);
                // The duplicate check runs against the growing list, so an item repeated within
                // AL2 is added once. For AL1 [a,b], AL2 [b,c,c,Unknown] and "Unknown" excluded,
                // the result is [a,b,c].
                if (merged_list.contains(Entity)) continue;
                if (Entity.equals(exclude_enttity)) continue;
                merged_list.add(AL2.get(i));
            }
        } catch(Exception e){
            logger("mergeArrayLists " + e.getMessage());
        }
        return(merged_list);
    }

    /**
     * Copies the named asset byte for byte into CopyTo_path + filename; the path is joined by
     * plain concatenation, so it must end with a separator. Returns true only when this call wrote
     * the file; an existing file or any failure gives false.
     */
    public static boolean copy_asset_to_folder(String CopyTo_path, String filename) {
        //if the file is already present - no action taken
        boolean result = false;
        File cf = new File(CopyTo_path + filename);
        if (!cf.exists()) {
            try (InputStream in = assetManager.open(filename);
                 OutputStream out = new FileOutputStream(cf)) {
                byte[] buffer = new byte[10000];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                result = true;
            } catch (Exception e) {
                Log.d("PGRaceLog", "copy_asset_to_folder " + filename + " " + e.getMessage());
            }
        }
        return (result);
    }


    /**
     * Builds a flag from two regional indicator symbols by shifting each letter from 'A' (0x41) to
     * the indicator 'A' (0x1F1E6). For "GB", 'G' is 0x47, giving 0x1F1EC, and 'B' gives 0x1F1E7.
     * Input is expected as two uppercase A to Z letters; any other length returns "??".
     */
    public static String flagEmojiForCountry(String countryCode) {
        String emoji;
        if (countryCode.length() == 2) {
            int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;  //flag emojis 127462 = 0x1F1E6
            int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
            emoji = new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
        } else {
            emoji = "??";
        }
        return emoji;
    }


    /**
     * convert integer to uppercase hex as string */
    static public String integer_to_hex( int data){
        // Uses radix 16 with a sign, not two's complement: 255 gives "FF" and -255 gives "-FF".
        return Integer.toString(data, 16).toUpperCase();
    }


    /**
     * Writes only when the activity's Media_Mounted flag is set, otherwise returns false.
     * FileWriter truncates any existing file and uses the platform default charset; FilePath is
     * joined to Filename by concatenation.
     */
    public static boolean saveStringToFile(String FilePath, String Filename, String Data){
        //save Data String to Filename in Path folder/directory/partition
        boolean wasSuccess=false;
        if (Media_Mounted) {
            try {
                //Creating File if doesn't exist already
                File file = new File(FilePath+Filename);
                //writes the file with buffer data
                try (BufferedWriter bW = new BufferedWriter(new FileWriter(file))) {
                    bW.write(Data);
                }
                // Reached only after try-with-resources has closed the writer, so true means the
                // data was flushed.
                wasSuccess = true;
            }
            catch(Exception e) {
                Log.d("PGRaceLog","saveStringToFile Exception " + e.getMessage());
            }
        }
        return wasSuccess;
    }

    /**
     * Copies src to dst through file channels in one transferTo call from position 0, overwriting
     * dst. Any exception is logged and gives false.
     */
    public static boolean copyFile(File src, File dst){
        boolean result = false;
        try (FileChannel inChannel = new FileInputStream(src).getChannel();
             FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
            inChannel.transferTo(0, inChannel.size(), outChannel);
            result = true;
        } catch (Exception e) {
            Log.d("PGRaceLog", "copyLegacyFolder fault: " + src.getPath() + " ! " + dst.getPath() + e.getMessage());
        }
        return(result);
    }


    /**
     * Converts a phone-local clock time to UTC using the phone's current offset, found by
     * formatting the same instant in the default zone and in UTC and subtracting the HHmm values.
     */
    public static String UTC_HHMM_from_Local_Phone_HHMM(int Local_Phone_HH, int Local_Phone_MM){
        int Local_Phone_Time_Minutes = (Local_Phone_HH * 60) + Local_Phone_MM;
        long phone_time_ms = System.currentTimeMillis();
        //next lines time, dateformat string and then populate
        SimpleDateFormat SD_HH_MM = new SimpleDateFormat("HHmm", Locale.ENGLISH);
        String MillisToLocalTime = SD_HH_MM.format(new Date(phone_time_ms));
        // The time zone is set only after the first format, so the same formatter yields local
        // time first and UTC second for one instant.
        SD_HH_MM.setTimeZone(TimeZone.getTimeZone("UTC"));
        String MillisToUTCTime = SD_HH_MM.format(new Date(phone_time_ms));
        int localHH = Integer.parseInt(MillisToLocalTime.substring(0,2));
        int localMM = Integer.parseInt(MillisToLocalTime.substring(2,4));
        int UTCHH = Integer.parseInt(MillisToUTCTime.substring(0,2));
        int UTCMM = Integer.parseInt(MillisToUTCTime.substring(2,4));
        // This raw difference is a whole day out when the local and UTC dates differ: local 00:30
        // against UTC 23:30 gives 30 - 1410 = -1380 rather than +60, which the modulo wrap below
        // absorbs.
        int localOFFSetMinutes = (localHH*60)+localMM - ((UTCHH*60)+UTCMM);
        int TP_Time_Minutes = Local_Phone_Time_Minutes - localOFFSetMinutes;
        // Example in a UTC+2 zone: 14:30 is 870 minutes, minus 120 gives 750, returned as "12:30".
        // The double modulo keeps negative totals in 0..1439.
        TP_Time_Minutes = ((TP_Time_Minutes % 1440) + 1440) % 1440;  //wrap into one day
        int hh = TP_Time_Minutes / 60 % 24;
        int mm = TP_Time_Minutes % 60;
        String UTC_Time = String.format(Locale.US,"%02d", hh)+":"+String.format(Locale.US,"%02d", mm);
        return(UTC_Time);

    }


    public static String UTC_HHMM_from_Turnpoint_Timezone_HHMM(int TP_Time_HH, int TP_Time_MM, int Timeoffset_minutes){
        //TP_Time_HH and MM is the time showing on a clock with given TimeOffset_Minutes
        //the UTC time, which is calculated by subtracting the offset (from UTC), is returned as string
        int TP_Time_Minutes = (TP_Time_HH * 60) + TP_Time_MM;
        int utc_time_minutes = TP_Time_Minutes - Timeoffset_minutes;
        // Example: 01:00 at offset +180 is 60 - 180 = -120, wrapped to 1320, so "22:00".
        utc_time_minutes = ((utc_time_minutes % 1440) + 1440) % 1440;  //wrap into one day
        int hh = utc_time_minutes / 60 % 24;
        int mm = utc_time_minutes % 60;
        String UTC_Time = String.format(Locale.US,"%02d", hh)+":"+String.format(Locale.US,"%02d", mm);
        return(UTC_Time);
    }

    /**
     * TimeHHMM is read as HH at positions 0-1 and MM at 3-4, so "HH:MM" form is expected. A part
     * that fails to parse, or a string too short, stays 0, so the offset is applied to what was
     * read. Returns "Unk" only for an empty string.
     */
    public static String Local_UTC_TZ_offset(String TimeHHMM, int TimeOffsetFromUTC){
        String LocalHHMM = "Unk";
        //add TimeOffsetFromUTC to calculate the local time - return as string
        //function typically used to convert UTC spot times to local times of place being reported from
        int local_time_minutes;
        if(!TimeHHMM.isEmpty()) {
            int SpotTime_HH = 0;
            int SpotTime_MM = 0;
            try {
                SpotTime_HH = Integer.parseInt(TimeHHMM.substring(0, 2));
                SpotTime_MM = Integer.parseInt(TimeHHMM.substring(3, 5));
            } catch (Exception ignored) {

            }
            int SpotTime_Minutes = (SpotTime_HH * 60) + SpotTime_MM;//UTC;
            local_time_minutes = SpotTime_Minutes + TimeOffsetFromUTC;
            // A single add or subtract of 1440 wraps one day either way, so offsets within ±1440
            // minutes are handled: 23:00 with +120 gives 1500 - 1440 = 60, "01:00".
            if (local_time_minutes < 0) {
                local_time_minutes = local_time_minutes + 1440;
            }
            if (local_time_minutes >= 1440) {
                local_time_minutes = local_time_minutes - 1440;
            }
            int hh = local_time_minutes / 60 % 24;
            int mm = local_time_minutes % 60;
            LocalHHMM = String.format(Locale.US, "%02d", hh) + ":" + String.format(Locale.US, "%02d", mm);
        }
        return(LocalHHMM);
    }

    /**
     * Uses the same offset technique as UTC_HHMM_from_Local_Phone_HHMM in the other direction: the
     * phone's current local-minus-UTC offset is added to the parsed UTC time.
     */
    public static String LocalHHMMfromUTCHHmmssZ(String TimeHHMMSSZ){
        //converts a string time in UTC HH:MM:SSfz content (assumed) to local time zone and returns as HH:MM
        //conversion by comparing local phone time wtih UTC time
        String LocalHHMM = "Unk";
        //Algorithm - calculate offset from UTC to the phone (local) time - add offset to the spot time
        int local_time_minutes;
        if(!TimeHHMMSSZ.isEmpty()) {
            int SpotTime_HH = 0;
            int SpotTime_MM = 0;
            try {
                SpotTime_HH = Integer.parseInt(TimeHHMMSSZ.substring(0, 2));
                SpotTime_MM = Integer.parseInt(TimeHHMMSSZ.substring(3, 5));
            } catch (Exception ignored) {

            }
            int SpotTime_Minutes = (SpotTime_HH * 60) + SpotTime_MM;//UTC;
            long phone_time_ms = System.currentTimeMillis();
            //next lines time, dateformat string and then populate
            SimpleDateFormat SD_HH_MM = new SimpleDateFormat("HHmm", Locale.ENGLISH);
            String MillisToLocalTime = SD_HH_MM.format(new Date(phone_time_ms));
            SD_HH_MM.setTimeZone(TimeZone.getTimeZone("UTC"));
            String MillisToUTCTime = SD_HH_MM.format(new Date(phone_time_ms));
            int localHH = Integer.parseInt(MillisToLocalTime.substring(0, 2));
            int localMM = Integer.parseInt(MillisToLocalTime.substring(2, 4));
            int UTCHH = Integer.parseInt(MillisToUTCTime.substring(0, 2));
            int UTCMM = Integer.parseInt(MillisToUTCTime.substring(2, 4));
            int localOFFSetMinutes = (localHH * 60) + localMM - ((UTCHH * 60) + UTCMM);
            local_time_minutes = SpotTime_Minutes + localOFFSetMinutes;
            // Only negatives are lifted here; totals of 1440 or more are folded by the % 24 on the
            // hour. With local 00:30 and UTC 23:30 the offset is -1380, so 10:00 gives 600 - 1380
            // + 1440 = 660, "11:00". With local 23:30 and UTC 00:30 it is 1380, so 10:00 gives
            // 1980, hour 33 % 24 = 9, "09:00".
            if (local_time_minutes < 0) {
                local_time_minutes = local_time_minutes + 1440;
            }
            int hh = local_time_minutes / 60 % 24;
            int mm = local_time_minutes % 60;
            LocalHHMM = String.format(Locale.US, "%02d", hh) + ":" + String.format(Locale.US, "%02d", mm);
        }
        return(LocalHHMM);
    }


    //**********************************************************************************************
    public static void toast(String msg, boolean Show_Long) {
        Toast toast;
        if(Show_Long) {
            // Toasts are shown at the top of the screen.
            toast = Toast.makeText(PGRaceContext, msg, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(PGRaceContext, msg, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
    /**************************************************************************
     * Encode a string into QR Code image */
    public static Bitmap encodeAsQRcode(String sURL){
        BitMatrix result;
        try {
            //width 400 height 400
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 1);//small margin
            result = new MultiFormatWriter().encode(sURL, BarcodeFormat.QR_CODE, 400, 400, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        } catch (Exception e){
            return null;
        }
        // The size is read back from the matrix rather than assumed to be 400.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Set modules become opaque black and others opaque white. Pixels are filled row
                // by row with stride w, the layout setPixels expects.
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bmp;
        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);

        return(bmp);
    }

    //**********************************************************************************************
    // following functions handle json data for tasks FNF
    public static Double Task_Dbl_Find(@NonNull String json, @NonNull String field, Double defaultvalue){
        Double value = defaultvalue;
        String data = "\"" + field + "\":";
        int index = json.indexOf(data);
        if(index > -1){
            int csv_index = index + data.length();
            String [] valueParts = (json.substring(csv_index)).split("[,}]");
            String valuestring;
            // split drops trailing empty strings, so a remainder made only of commas and braces
            // gives an empty array; the whole remainder is then used instead.
            if(valueParts.length > 0) {
                valuestring = valueParts[0]; // where first result is value wanted
            } else {
                valuestring = json.substring(csv_index);
            }
            valuestring = valuestring.replace("\"", "");
            try {
                value = Double.valueOf(valuestring);
            } catch (NumberFormatException ignored){

            }
        }
        return value;
    }
    //**********************************************************************************************
    public static String Task_Param_Find(@NonNull String json, @NonNull String field, String defaultvalue){
        String data = "\"" + field + "\":";
        int index = json.indexOf(data);
        if(index > -1){
            int csv_index = index + data.length();
            String [] valueParts = (json.substring(csv_index)).split("[,}]");
            String valuestring = defaultvalue;
            if(valueParts.length > 0) {
                valuestring = valueParts[0]; // where first result is value wanted
            }
            defaultvalue = valuestring.replace("\"", "");
        }
        return defaultvalue;
    }
    //**********************************************************************************************
    public static String stringForLocation(Location loc, String separator, int decimalPlaces, Boolean latitudeFirst) {
        String latitude;
        String longitude;
        try {
            if(latitudeFirst) {
                latitude = String.format(Locale.ENGLISH, "%." + decimalPlaces + "f", loc.getLatitude());
                longitude = String.format(Locale.ENGLISH, "%." + decimalPlaces + "f", loc.getLongitude());
            } else {
                latitude = String.format(Locale.ENGLISH, "%." + decimalPlaces + "f", loc.getLongitude());
                longitude = String.format(Locale.ENGLISH, "%." + decimalPlaces + "f", loc.getLatitude());
            }
        } catch (IllegalFormatException e) {
            latitude = "0.0";
            longitude = "0.0";
        }
        StringBuilder result = new StringBuilder();
        result.append(latitude).append(separator).append(longitude);
        return result.toString();
    }

    /**
     * Spherical destination formula: moves distance metres from AnchorLoc along initial bearing
     * bearingD on a sphere of radius 6371000 m. A distance of 0 returns the anchor.
     */
    public static LatLng LatLng_from_Dist_Brg(LatLng AnchorLoc, double distance, double bearingD){
        double brng = Math.toRadians(bearingD);
        double lat1 = Math.toRadians(AnchorLoc.latitude);
        double lon1 = Math.toRadians(AnchorLoc.longitude);

        int R = 6371000; // mean earth radius metres
        double distanceRadians = distance/R;
        double lat2 = Math.asin( Math.sin(lat1)*Math.cos(distanceRadians) +
                Math.cos(lat1)*Math.sin(distanceRadians)*Math.cos(brng) );
        double a1 = lon1 + Math.atan2(Math.sin(brng)*Math.sin(distanceRadians)*Math.cos(lat1),
                Math.cos(distanceRadians)-Math.sin(lat1)*Math.sin(lat2));
        // Adding 3π, taking % 2π and subtracting π maps the longitude into -π..π; 190° becomes
        // (190 + 540) % 360 - 180 = -170°.
        double a2 = (a1 + 3*Math.PI) % (2*Math.PI); // normalise to -180..+180 degrees
        double lon2 = a2 - Math.PI;
        return new LatLng(StrictMath.toDegrees(lat2), StrictMath.toDegrees(lon2) );
    }


    /**
     * Splits a DMS string at the first N, or at the first S if there is no N, keeping the
     * hemisphere letter on the latitude part. For "51:30:00N000:07:30W", latitude is 51 + 30/60 +
     * 0/3600 = 51.5 and longitude is 0 + 7/60 + 30/3600 = 0.125, negated to -0.125 for W.
     */
    public static LatLng getLatLngfromDMS(String dms) {
        // latitude part ends at N or S, fields are separated by ":"
        int split_idx;
        int Lat_idx = dms.indexOf("N");
        if(Lat_idx < 0){
            split_idx = dms.indexOf("S");
        } else {
            split_idx = Lat_idx;
        }
        String lat = "00:00:00";
        String lng = "000:00:00";
        try {
            // A split index of 0, or fewer than seven characters after the letter, keeps both
            // defaults, which parse to 0.0, 0.0.
            if (split_idx > 0) {
                if(dms.length() > split_idx + 6){
                    lat = dms.substring(0, split_idx + 1);
                    lng = dms.substring(split_idx + 1);
                }
            }
        } catch(Exception e) {
            Log.d("PGRaceLog","Airspace getLatLngfromDMS err in " + dms + "  " + e.getMessage());
        }

        // Three fields are read as degrees:minutes:seconds. Two fields are read as
        // degrees:decimal-minutes only when both minute fields contain a dot. Any other count
        // leaves both values at 0. Characters other than digits and dots, such as hemisphere
        // letters, are stripped before each part is parsed as a float.
        String[] latArray = lat.split(":");
        String[] lngArray = lng.split(":");
        double dd_lat = 0.0;
        double dd_lng = 0.0;
        if(latArray.length == 3 && lngArray.length == 3) {
            // degrees:minutes:seconds
            try {
                dd_lat = Float.parseFloat(latArray[0].replaceAll("[^0-9.]+", "")) +
                    Float.parseFloat(latArray[1].replaceAll("[^0-9.]+", "")) / 60 +
                    Float.parseFloat(latArray[2].replaceAll("[^0-9.]+", "")) / 3600;
            } catch (NumberFormatException nfe) {
                Log.d("PGRaceLog", "Airspace getLatLngfromDMS err in " + dms + "  " + nfe.getMessage());
            }
            try {
                dd_lng = Float.parseFloat(lngArray[0].replaceAll("[^0-9.]+", "")) +
                    Float.parseFloat(lngArray[1].replaceAll("[^0-9.]+", "")) / 60 +
                    Float.parseFloat(lngArray[2].replaceAll("[^0-9.]+", "")) / 3600;
            } catch (NumberFormatException nfe) {
                Log.d("PGRaceLog", "Airspace getLatLngfromDMS err in " + dms + "  " + nfe.getMessage());
            }
        } else if(latArray.length == 2 && lngArray.length == 2 && latArray[1].contains(".") && lngArray[1].contains(".")) {
            // degrees:decimal minutes
            try {
                dd_lat = Float.parseFloat(latArray[0].replaceAll("[^0-9.]+", "")) +
                   Float.parseFloat(latArray[1].replaceAll("[^0-9.]+", "")) / 60;
            } catch (NumberFormatException nfe) {
                Log.d("PGRaceLog", "Airspace getLatLngfromDMS err in " + dms + "  " + nfe.getMessage());
            }
            try {
                dd_lng = Float.parseFloat(lngArray[0].replaceAll("[^0-9.]+", "")) +
                   Float.parseFloat(lngArray[1].replaceAll("[^0-9.]+", "")) / 60;
            } catch (NumberFormatException nfe) {
                Log.d("PGRaceLog", "Airspace getLatLngfromDMS err in " + dms + "  " + nfe.getMessage());
            }
        }
        // The sign comes from any S or W anywhere in the string, not from the split position.
        if(dms.contains("S")){
            dd_lat = -dd_lat;
        }
        if(dms.contains("W")){
            dd_lng = -dd_lng;
        }
        return new LatLng(dd_lat, dd_lng);
    }

    /**
     * Converts an airspace limit to a number. GND, SFC and 0 give 0. Text containing FL gives its
     * digits times 100, so FL195 is 19500. UNLTD, UNLIM and UNL give 100000. Anything else keeps
     * just its digits, so "1800M" becomes 1800, and text with no digits fails parsing and gives 0.
     */
    public static int getfeetfromALAH(String alah){
        int feet = 0;  // for GND or found to be SFC (or zero)
        if (alah.equals("GND") || alah.equals("SFC") || alah.equals("0")) return(feet);
        try {
            if (alah.contains("FL")) {
                //example FL195
                String flstr = alah.replaceAll("[\\D]", "");
                feet = Math.round(Integer.parseInt(flstr) * 100);
            } else if (alah.equals("UNLTD") || alah.equals("UNLIM") || alah.equals("UNL")) {
                feet = 100000;
            } else {
                // example "1800M" or "390M"
                feet = Math.round(Integer.parseInt(alah.replaceAll("[\\D]", "")));
            }
        } catch (Exception e) {
            feet = 0;
        }
        return feet;

    }

    /**
     * Returns "" when external storage is not mounted or the file is absent; open and read errors
     * are swallowed. The buffer is sized from the byte length, so multi-byte UTF-8 decodes to
     * fewer characters and the tail stays NUL. The optional \p{Print} strip, ASCII-only in Java,
     * removes those NULs along with line breaks and non-ASCII characters.
     */
    public static String filePathIntoString(String filepath, boolean strip_non_printable_utf8){
        //read a text file in filepath ans convert to string - optional to remove all but printable with a Regex call
        String filestring = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            FileInputStream fis = null;
            File file = new File(filepath);
            if (file.exists()) { //read raw byte array into fis
                try {
                    int length = (int) file.length();
                    fis = new FileInputStream(file);
                    try {
                        filestring = StreamtoString(fis, length);  //returns text wth zero bytes and zeros and <CR><LF>
                        if(strip_non_printable_utf8){
                            filestring = filestring.replaceAll("[^\\p{Print}]","");
                        }
                        fis.close();
                    } catch (IOException e) {
                    }
                } catch (FileNotFoundException e) {
                }
            }
        }
        return (filestring);
    }

    public static String StreamtoString(@NonNull InputStream is, int strSize) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(is, Charset.forName("UTF-8"));
        } catch(NullPointerException ignored){

        }
        char[] chRArray = new char[strSize];
        try {
            reader.read(chRArray);
        } catch (IOException | NullPointerException ignored) {

        }
        return String.valueOf(chRArray);
    }

    /**
     * Returns the first item of the primary clip only when the clip is described as plain text;
     * otherwise, or when the clipboard is empty, returns "".
     */
    public static String getClipBoardText(){
        String data = "";
        ClipboardManager clipboard = (ClipboardManager) PGRaceContext.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard.hasPrimaryClip()){
            ClipDescription desc = clipboard.getPrimaryClipDescription();
            boolean hasText = desc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
            if (hasText){
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                data =  item.getText().toString();
            }
        }
        return data;
    }

    /**
     * Finds where Racer falls on the segment Posn1 to PosN2. It returns an endpoint when the racer
     * lies beyond either end. Otherwise it returns the foot of the perpendicular from Racer,
     * placed by measuring along the track from Posn1.
     */
    public static LatLng ClosestLoc(LatLng Racer, LatLng Posn1, LatLng PosN2){
        float NearBrg1 = bearing_from_LatLng1to2(Posn1,Racer);
        float Trk = bearing_from_LatLng1to2(Posn1,PosN2);
        float FarBrg12 = bearing_from_LatLng1to2(PosN2,Racer);
        float Brg21 = bearing_from_LatLng1to2(PosN2, Posn1);
        double Dist1 = distance_Between_LatLngs(Posn1,Racer);
        double Dist2 = distance_Between_LatLngs(PosN2,Racer);
        // bearingTo gives -180..180. The track bearing is moved to 0..360 here for the
        // projection below; NearBrg1 is compared with Trk, both in -180..180.
        double TestAng = Trk;
        if(TestAng < 0){
            TestAng = TestAng + 360;
        }
        double AngDiff1 = Math.abs(Trk - NearBrg1); //0 to 360
        if(AngDiff1 > 180.0) AngDiff1 = 360.0 - AngDiff1;
        double AngDiff2 = Math.abs(Brg21 - FarBrg12);
        if(AngDiff2 > 180.0) AngDiff2 = 360.0 - AngDiff2;
        // AngDiff1 is the angle at Posn1 between the track and the racer, folded into 0..180; 90
        // or more puts the racer on the far side of the perpendicular through Posn1. AngDiff2 is
        // the same test at PosN2 looking back along the track.
        if(AngDiff1 >= 90.0) return(Posn1);  //  (Racer is behind lineN1 goal line)
        if(AngDiff2 >= 90.0) return(PosN2);  //  (Racer is behind lineN2 goal line)
        float Diff1 = Math.abs(NearBrg1 - FarBrg12); //0 to 360
        // When the racer is seen at almost the same bearing from both ends, the projection is
        // skipped and the nearer endpoint by distance is used.
        if(Diff1 < 5){
            //Nearby bearings, just return nearest by measurement
            if (Dist1 < Dist2) return(Posn1);
            return(PosN2);
        }
        double abs_ang_diff = AngDiff1;
        if(abs_ang_diff < 5.0){
            abs_ang_diff = Dist1; //small angle diff: use the full distance along the track
        } else {
            // The along-track distance is Dist1 times the cosine of the angle: Dist1 1000 m at
            // AngDiff1 60° places the point 500 m from Posn1 along TestAng. Below 5 degrees the
            // cosine exceeds 0.996, so Dist1 is used directly.
            abs_ang_diff = Math.abs(Dist1 * Math.cos(Math.toRadians(abs_ang_diff)));
        }

        return(LatLng_from_Dist_Brg(Posn1,abs_ang_diff,TestAng));
    }

    /**
     * Wraps the points in throwaway Locations so android's distanceTo gives the metres between
     * them. Altitude is set to 0, and the provider name plays no part in the result.
     */
    public static double distance_Between_LatLngs(LatLng LL1, LatLng LL2) {
        Location loc1 = new Location("dummyprovider");
        loc1.setLatitude(LL1.latitude);
        loc1.setLongitude(LL1.longitude);
        loc1.setAltitude(0.0);
        Location loc2 = new Location("dummyprovider");
        loc2.setLatitude(LL2.latitude);
        loc2.setLongitude(LL2.longitude);
        loc2.setAltitude(0.0);
        return (loc1.distanceTo(loc2)); //metres
    }

    /**
     * Uses the same wrapping as distance_Between_LatLngs; Location.bearingTo gives the initial
     * bearing in -180..180 degrees.
     */
    public static float bearing_from_LatLng1to2(LatLng LL1, LatLng LL2) {
        Location loc1 = new Location("dummyprovider");
        loc1.setLatitude(LL1.latitude);
        loc1.setLongitude(LL1.longitude);
        loc1.setAltitude(0.0);
        Location loc2 = new Location("dummyprovider");
        loc2.setLatitude(LL2.latitude);
        loc2.setLongitude(LL2.longitude);
        loc2.setAltitude(0.0);
        return (loc1.bearingTo(loc2)); //degrees east of true north
    }

    /**
     * Smallest angle between two bearings: each directed difference is lifted by 360 if negative,
     * and the smaller is kept. 350 and 10 give 340 and 20, so 20. A single +360 is applied, so
     * inputs are expected within 360 of each other.
     */
    public static double angularDiff(double brg1, double brg2){
        double diff1 = brg1 - brg2;
        double diff2 = brg2 - brg1;
        if(diff1 < 0) diff1 = diff1 + 360;
        if(diff2 < 0) diff2 = diff2 + 360;
        return Math.min(diff1,diff2);
    }

    /**
     * Gives the bearing halfway between two directions along the shorter arc, in -180..180 terms.
     * When the inputs straddle ±180 the plain mean points the opposite way, so 360 is subtracted
     * first. 160 and -140 have range 300, giving (20 - 360) / 2 = -170, halfway between 160 and
     * 220.
     */
    public static double bisectBearing(double Brg1, double Brg2){
        //+ve or -ve values as for input bearings
        //*****************************
        //if want + values only then instead of brg1 is + -180 use brg + 180
        //the bisect to + is bis + 180, and to - is bis - 180
        //*****************************
        Brg1 = lim_to_180(Brg1);
        Brg2 = lim_to_180(Brg2);
        double range = Math.abs(Brg1 - Brg2);
        double bisect;
        if(range > 180){
            bisect = (Brg1 +  Brg2 - 360)/2.0;
        } else {
            bisect = (Brg1 + Brg2) / 2.0;
        }
        return bisect;
    }


    /**
     * The result lies d metres from bearingA1 along targetBearing, where d = |sin(angle at point
     * between bearingA1 and bearingA2) × dist(point, bearingA1) / sin(bearing point→bearingA2 −
     * targetBearing)|. Bearing differences are not wrapped, which the sine does not need since it
     * repeats every 360 degrees. Only an exact zero sine returns point unchanged.
     */
    public static LatLng projectedLatLng(LatLng point, LatLng bearingA1, LatLng bearingA2, double targetBearing){
    /*
    brief description - project a racer to the closest point on his projected line not to the closest point of the sectors
    the distance from bearingA1 along targetBearing is found with the sine rule
    if the lines are parallel (sine is zero), point is returned
      */
        double distFromAtoP = distance_Between_LatLngs(point,bearingA1);
        double angle_lineA1toPtoA2 = bearing_from_LatLng1to2(point,bearingA1) - bearing_from_LatLng1to2(point,bearingA2);
        double sinOfTargetAngle = Math.sin(Math.toRadians(bearing_from_LatLng1to2(point, bearingA2) - targetBearing));
        if(sinOfTargetAngle == 0){
            return(point);
        } else {
            return(LatLng_from_Dist_Brg(bearingA1,
                                Math.abs(Math.sin(Math.toRadians(angle_lineA1toPtoA2)) * distFromAtoP / sinOfTargetAngle)
                                       ,targetBearing));
        }
    }


    /**
     * One step of ±360, so inputs in -540..540 come out in -180..180: 190 becomes -170 and -200
     * becomes 160.
     */
    public static double lim_to_180(double lims){
        //limits angle to +-180 degrees
        if(lims > 180.0){lims = lims - 360.0;}
        if(lims < -180.0){lims = 360 + lims;}
        return(lims);
    }

}
