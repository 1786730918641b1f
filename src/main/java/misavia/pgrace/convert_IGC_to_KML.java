/*
 * Turns IGC flight logs in the tracks folder into KML files. KML_from_multi_IGC overlays several
 * logs in one document, and KML_from_IGC wraps a single log. Each writes the XML header and
 * Document element and calls KML_body once per log for its Folder fragment. KML_body keeps the
 * log's B fix lines as a coloured line with start and end markers, and takes its width from the
 * shared static trackThickness.
 */
package misavia.pgrace;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;

class convert_IGC_to_KML {
    /**
     * Written verbatim into each LineStyle width element, so it must stay a valid number string.
     */
    private static String trackThickness="1.0"; // default 1

    /**
     * Returns true without writing anything when listIGCs is empty. Returns false when any step
     * throws, including when listTitles is shorter than listIGCs. The loop index becomes the track
     * id, so each track gets its own igc style id in the shared document.
     */
    public static boolean KML_from_multi_IGC(String fileName, ArrayList<String> listIGCs,ArrayList<String> listTitles){
        /** Input:
         * fileName - name of output KML file
         * listIGCs - list of names of associated IGC files
         * listTitles - list of series titles
         * Output:
         *
         * KML in standard location:
         * environmentpath + trackspath + fileName
         * Tracks overlaid
         *
         */
        int maxTracks = listIGCs.size();
        if (maxTracks>0) {
            String pathToAssoKml = PGRaceActivity.environmentpath + PGRaceActivity.trackspath + fileName;
            File KMLFile = new File(pathToAssoKml);
            // Opening the FileWriter creates or empties the file before any log is read, so a
            // later exception leaves an empty KML. Try-with-resources closes the writer on every
            // path.
            try (BufferedWriter outKML = new BufferedWriter(new FileWriter(KMLFile))) {
                StringBuilder strBuildAll = new StringBuilder();
                strBuildAll.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                strBuildAll.append("\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">");
                strBuildAll.append("\n<Document><name>");
                strBuildAll.append(TextUtils.htmlEncode(fileName));
                strBuildAll.append("</name>");
                for (int i = 0; i < maxTracks; i++) {
                    String IGCName=listIGCs.get(i);
                    strBuildAll.append(KML_body(listTitles.get(i),i,IGCName));
                }
                strBuildAll.append("\n</Document>\n</kml>");
                outKML.write(strBuildAll.toString());
                outKML.flush();
            } catch (Exception e) {
                PGRaceActivity.logger("KML_from_multi_IGC Exception " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the empty string when the log text is empty, so that log adds no Folder. Otherwise
     * it returns one Folder with the track line and two markers. The id must be unique in the
     * enclosing document because it forms the style id both markers refer to.
     */
    public static  String KML_body(String trackTitle,int id, String fileName){
        StringBuilder strBuildAll = new StringBuilder();
        String igcTxt =pg_race_utilities.filePathIntoString(PGRaceActivity.environmentpath+PGRaceActivity.trackspath+fileName,false);
        if (!igcTxt.isEmpty()){
            String pointColour;
            // The colour test uses the length of the log file name, not of the title. For a name
            // over 14 characters the title needs at least three characters, or charAt throws.
            if (fileName.length()>14) {
                // Each channel keeps the low three bits of one title character in bits 5 to 7 and
                // sets bits 0 to 4, giving one of eight values from 1F to FF. For 'A' (65): 65<<5
                // = 2080, 2080 & 240 = 32, 32 | 31 = 63, written as 3F.
                int red=(trackTitle.charAt(0)<<5)&240 | 31;
                int green=(trackTitle.charAt(1)<<5)&240 | 31;
                int blue=(trackTitle.charAt(2)<<5)&240 | 31;
                pointColour="FF"+String.format("%1$02X",red)+String.format("%1$02X",green)+String.format("%1$02X",blue);
            } else {
                pointColour="FFFFFFFF";}// white points
                strBuildAll.append("\n<Folder><name>");
                strBuildAll.append(TextUtils.htmlEncode(trackTitle));
            strBuildAll.append("</name>\n<Placemark>\n<LineString>\n<altitudeMode>absolute</altitudeMode>\n<coordinates>\n");
                int pointCount=0;
                String lonStr="";String latStr="";
                String closeLon="";String closeLat="";
                /* b 15 19 16 n 08 16 14 e v a 03470 00000 0009 309000 */
                String[] fixes=igcTxt.split("\n");
                for (int i=0;i<fixes.length;i++) {
                    String fix = fixes[i];
                    // B lines need at least 35 characters because the last altitude field read
                    // ends at index 35; shorter lines and other record types are skipped.
                    if (fix.length()>=35 && fix.startsWith("B")) {
                        double fNS = 0;
                        try {
                            // Latitude is two degree digits plus minutes in thousandths, so
                            // 5130500N gives 51 + 30500/60000 = 51.50833. A parse failure is
                            // logged and leaves 0.
                            fNS = Float.parseFloat(fix.substring(7, 9)) + Float.parseFloat(fix.substring(9, 14)) / 60000;
                            if (fix.charAt(14) == 'S') fNS = -fNS;
                        } catch(Exception e){PGRaceActivity.logger("KML_from_multi_IGC Exception " + e.getMessage());}
                        double fEW = 0;
                        try {
                            // Longitude has three degree digits. Only a successful longitude parse
                            // counts the point, but a failed one still writes a coordinate with
                            // longitude 0.
                            fEW = Float.parseFloat(fix.substring(15, 18)) + Float.parseFloat(fix.substring(18, 23)) / 60000;
                            if (fix.charAt(23) == 'W') fEW = -fEW;
                            pointCount += 1;
                        } catch(Exception e){PGRaceActivity.logger("KML_from_multi_IGC Exception " + e.getMessage());}
                        double gpsAlt = 0;
                        try {
                            gpsAlt = Float.parseFloat(fix.substring(25, 30));
                        } catch(Exception e){PGRaceActivity.logger("KML_from_multi_IGC Exception " + e.getMessage());}
                        // The second field is read only when the first reads as zero or failed to
                        // parse.
                        if (gpsAlt == 0){
                            try {
                                gpsAlt = Float.parseFloat(fix.substring(30, 35));
                            } catch (Exception e) {PGRaceActivity.logger("KML_from_multi_IGC Exception " + e.getMessage());}
                        }
                        gpsAlt=gpsAlt+10.0;
                        // Locale.US keeps a dot as the decimal separator, since KML separates
                        // longitude, latitude and altitude with commas.
                        lonStr=String.format(Locale.US,"%.5f",fEW);
                        latStr=String.format(Locale.US,"%.5f",fNS);
                        String altStr=String.format(Locale.US,"%.1f",gpsAlt);
                        strBuildAll.append(lonStr);
                        strBuildAll.append(",");
                        strBuildAll.append(latStr);
                        strBuildAll.append(",");
                        strBuildAll.append(altStr);
                        strBuildAll.append("\n");
                        // The first counted fix becomes the start marker, and lonStr and latStr
                        // keep the last fix for the end marker. With no B lines, both markers get
                        // empty coordinates.
                        if (pointCount==1) {
                            closeLon=lonStr;
                            closeLat=latStr;
                        }
                    }
                }
                strBuildAll.append("</coordinates>\n</LineString>\n<Style>\n<LineStyle>\n<color>");
                strBuildAll.append(pointColour);
                strBuildAll.append("</color>\n<width>");
                strBuildAll.append(trackThickness);
                strBuildAll.append("</width>\n</LineStyle>\n</Style>\n</Placemark>\n"+
                        "<Style id=\"igc");
                strBuildAll.append(id);
                strBuildAll.append("\"><IconStyle><Icon>\n<href>http://maps.google.com/mapfiles/kml/pal4/icon57.png</href></Icon></IconStyle>\n"+
                        "<LabelStyle><scale>0.8</scale><color>");
                strBuildAll.append(pointColour);
                strBuildAll.append("</color></LabelStyle>\n</Style>\n<Placemark><name>");
                strBuildAll.append(TextUtils.htmlEncode(trackTitle));
                strBuildAll.append("</name><styleUrl>#igc");
                strBuildAll.append(id);
                strBuildAll.append("</styleUrl>\n<Point><coordinates>");
                strBuildAll.append(closeLon);
                strBuildAll.append(",");
                strBuildAll.append(closeLat);
                strBuildAll.append("</coordinates></Point>\n</Placemark>\n<Placemark><name>");
                strBuildAll.append(TextUtils.htmlEncode(trackTitle));
                strBuildAll.append("</name><styleUrl>#igc");
                strBuildAll.append(id);
                strBuildAll.append("</styleUrl>\n<Point><coordinates>");
                strBuildAll.append(lonStr);
                strBuildAll.append(",");
                strBuildAll.append(latStr);
                strBuildAll.append("</coordinates></Point>\n</Placemark>\n</Folder>\n");
                PGRaceActivity.logger("KML_from_multi_IGC: "+trackTitle+" added "+pointCount+" points");
            }
        return strBuildAll.toString();
    }

    /**
     * Writes filenameNoExt plus .kml, using filenameNoExt unchanged as the log file name and as
     * the track title, with id 0. Errors are only logged; the caller gets no result.
     */
    public static void KML_from_IGC(String filenameNoExt) {
        String fileName=filenameNoExt+".kml";
        try {
            File KMLFile = new File(PGRaceActivity.environmentpath+PGRaceActivity.trackspath+fileName);
            FileWriter fstream = new FileWriter(KMLFile);
            BufferedWriter outKML = new BufferedWriter(fstream);
            outKML.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n"+
                    "<Document><name>"+TextUtils.htmlEncode(fileName)+"</name>"+
                    KML_body(filenameNoExt,0,filenameNoExt)+
                    "\n</Document>\n</kml>");
            outKML.flush();
            outKML.close();
        }catch (Exception e){
            PGRaceActivity.logger("KML_from_IGC Exception " + e.getMessage());
        }
    }
}
