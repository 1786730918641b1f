/*
 * Builds one KML document string for a task. It starts with shared icon and turnpoint styles, then
 * adds a labelled point placemark and an extruded cylinder polygon of radius R for each turnpoint.
 * After those come the optimised route as a line at altitude and, optionally, a ground line from
 * the start location to the finish location. Any exception raised while building the turnpoints or
 * lines is written into the text, and the document is still closed with its Document and kml tags.
 */
package misavia.pgrace;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

class constructTaskKML {

        /**
         * Line colour in KML hex order without alpha; the code prefixes ff so the route and gate
         * lines are drawn fully opaque.
         */
        private static String optPathColour ="f0f030";
        private static String optPathThick ="2.0";
        /**
         * Metres added to each turnpoint's ground altitude for the route line; the last turnpoint
         * instead uses the local 400.
         */
        private static int OptExtraALt=1000;
        /**
         * Fixed top of every cylinder in metres above ground, written as the third coordinate of
         * each ring point.
         */
        private static int TPtop = 1500;
        /**
         * Bearing step in degrees for each cylinder ring; 10 gives 37 ring points, from 360 down
         * to 0.
         */
        private static int angleIncrement=10;

        public static String TaskKMLString(String TaskName,
                                           int SSS, int ESS,
                                           ArrayList<String> ShortRegionNameList,
                                           ArrayList<Location> LocnList,
                                           ArrayList<Integer> R_list,
                                           boolean drawGates,
                                           LatLng startLoc,
                                           LatLng finishLoc,
                                           ArrayList<LatLng> optHeadways) {
            String kml;
            int R;
            // Removes angle brackets and turns & into +, as is also done for turnpoint names; a
            // null name is concatenated as the text null.
            String safeTaskName = TaskName == null ? null
                    : TaskName.replace("&", "+").replace("<", "").replace(">", "");
            kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n" +
                    "<Document>\n" +
                    "<name>" + safeTaskName + "</name>\n\n" +
                    "<Style id=\"green\"><IconStyle><Icon>\n" +
                    "<href>http://maps.google.com/mapfiles/kml/paddle/grn-blank.png</href>\n" +
                    "</Icon></IconStyle><LabelStyle><scale>0.5</scale></LabelStyle></Style>\n" +
                    "<Style id=\"flag\"><IconStyle><Icon>\n" +
                    "<href>http://maps.google.com/mapfiles/kml/shapes/flag.png</href>\n" +
                    "</Icon></IconStyle><LabelStyle><scale>0.5</scale></LabelStyle></Style>\n" +
                    "<Style id=\"red\"><IconStyle><Icon>\n" +
                    "<href>http://maps.google.com/mapfiles/kml/paddle/red-square.png</href>\n" +
                    "</Icon></IconStyle><LabelStyle><scale>0.5</scale></LabelStyle></Style>\n";
            // transparent / off-white for inside of TP.
            kml += "\n<Style id=\"TPStyle\"><PolyStyle><color>00808080</color></PolyStyle></Style>";
            // output 2 Placemarks for each TP..(1) for LatLng plus TPname & R(2) for cap cylinder
            String TPname, TPplusRname;
            StringBuilder kmlbld = new StringBuilder(kml);
            try {
                String altPt;
                String placemarkPat = "\n<Placemark><name>";
                String endPlaceMark = "</name><styleUrl>";
                String coordPat = "<Point><coordinates>";
                ArrayList<String> TPnameList = new ArrayList<>();
                String styleType, EndCoordPat = "</coordinates></Point></Placemark>\n";
                // ShortRegionNameList and R_list are read at the same index, so they must hold at
                // least as many entries as LocnList, or the loop ends in the catch.
                for (int itr = 0; itr < LocnList.size(); itr++) {
                    TPname = ShortRegionNameList.get(itr);
                    TPname = TPname.replace("&", "+");
                    TPname = TPname.replace("<", "");
                    TPname = TPname.replace(">", "");
                    Location curLoc = LocnList.get(itr);
                    int TPalt = (int) curLoc.getAltitude();
                    LatLng curLatLng = new LatLng(curLoc.getLatitude(), curLoc.getLongitude());
                    R = R_list.get(itr);
                    styleType = "#flag"; // a little smaller that paddle
                    altPt = "";
                    // SSS is tested before ESS, and both before the Start and Goal labels, so a
                    // first turnpoint that is also SSS is labelled SSS, not Start.
                    if (itr == SSS) {
                        styleType = "#green";
                        altPt = "SSS ";
                    } else if (itr == ESS) {
                        styleType = "#red";
                        altPt = "ESS ";
                    } else {
                        if (itr == 0)
                            altPt = "Start ";
                        else if (itr == (LocnList.size() - 1))
                            altPt = "Goal ";
                    }
                    // For example, SSS at index 0 with name Hill, altitude 850 and R 400 gives the
                    // label "SSS Hill 850m  R:400m".
                    altPt = altPt + TPname + " " + TPalt + "m  R:" + R + "m";
                    // First placemark - TP name etc, no trailing \n
                    kmlbld.append(placemarkPat).append(altPt).append(endPlaceMark).append(styleType).append("</styleUrl>");
                    // coord
                    kmlbld.append(coordPat).append(curLatLng.longitude).append(",").
                            append(curLatLng.latitude).append(EndCoordPat);

                    // End of first placemark for TP
                    TPplusRname = "\n<Placemark><name>" + TPname + "</name>" +
                            "\n<styleUrl>#TPStyle</styleUrl>";
                    kmlbld.append(TPplusRname);
                    // With extrude and relativeToGround, the ring at TPtop is extended down to the
                    // ground, giving a cylinder wall that is filled with the transparent TPStyle.
                    kmlbld.append("\n<Polygon><extrude>1</extrude>");
                    kmlbld.append("\n<altitudeMode>relativeToGround ").append("</altitudeMode>");
                    kmlbld.append("\n<outerBoundaryIs><LinearRing><coordinates>");
                    String sCurLatLng;
                    // Walks bearings 360, 350, ... 0, so the first and last ring points coincide
                    // and close the LinearRing as KML requires; each point lies R metres from the
                    // turnpoint centre.
                    for (int angle = 360; angle > -angleIncrement; angle -= angleIncrement) {
                        LatLng LatLng_from_Dist = pg_race_utilities.LatLng_from_Dist_Brg(curLatLng, R, angle);
                        double lng = LatLng_from_Dist.longitude;
                        // Locale.ENGLISH keeps the decimal separator a dot whatever the device
                        // locale, since a comma would split the lng,lat,alt tuple; five decimals
                        // is about a metre.
                        sCurLatLng = String.format(Locale.ENGLISH, "%.5f", lng) + ",";
                        double lat = LatLng_from_Dist.latitude;
                        sCurLatLng += String.format(Locale.ENGLISH, "%.5f", lat);
                        kmlbld.append("\n").append(sCurLatLng).append(",").append(TPtop);
                    }//next angle
                    kmlbld.append("\n</coordinates></LinearRing></outerBoundaryIs>\n</Polygon>\n</Placemark>\n");
                    TPnameList.add(TPname);
                }//next TP
                // always output track
                String LatLngOptTrackStr = "<Placemark><LineString><altitudeMode>absolute</altitudeMode><coordinates>\n";
                int pathAlt;
                kmlbld.append(LatLngOptTrackStr);
                int EndFlyPathAltAdd=400;
                // Each headway takes its altitude from the turnpoint at the same index, so
                // optHeadways must not be longer than LocnList; for example, a turnpoint at 600 m
                // gives 1600 m.
                for (int coord = 0; coord < optHeadways.size(); coord++) {
                    int curLocBaseAlt = (int) LocnList.get(coord).getAltitude();
                    pathAlt = curLocBaseAlt + OptExtraALt;
                    // The last turnpoint index uses 400 m instead of OptExtraALt, so a goal at 600
                    // m gives 1000 m and lowers the end of the route.
                    if(coord == LocnList.size()-1)
                    {
                        pathAlt = curLocBaseAlt + EndFlyPathAltAdd;
                    }
                    kmlbld.append(optHeadways.get(coord).longitude).append(",").
                            append(optHeadways.get(coord).latitude).append(",").append(pathAlt).append("\n");
                }
                kmlbld.append("\n</coordinates></LineString>");
                kmlbld.append("<Style><LineStyle><color>ff");
                kmlbld.append(optPathColour).append("</color><width>").append(optPathThick).append("</width></LineStyle>").
                        append("</Style></Placemark>");
                // line between start and finish gates
                if (drawGates) {
                    // Drawn only when drawGates is set; under clampToGround the heights of 50 are
                    // ignored and the line follows the terrain between startLoc and finishLoc.
                    LatLngOptTrackStr = "\n<Placemark><LineString><altitudeMode>clampToGround</altitudeMode><coordinates>\n";
                    int zeroHeightAbsolute = 50;
                    kmlbld.append(LatLngOptTrackStr);
                    kmlbld.append(startLoc.longitude).append(",").
                            append(startLoc.latitude).append(",").append(zeroHeightAbsolute).append("\n");
                    kmlbld.append(finishLoc.longitude).append(",").
                            append(finishLoc.latitude).append(",").append(zeroHeightAbsolute).append("\n");
                    kmlbld.append("\n</coordinates></LineString>");
                    kmlbld.append("<Style><LineStyle><color>ff");
                    kmlbld.append(optPathColour).append("</color><width>").append(optPathThick).append("</width></LineStyle>").
                            append("</Style></Placemark>");
                }
            } catch (Exception e) {
                // The message goes into the document text after whatever was already appended, so
                // a partial KML containing the error is returned instead of an exception being
                // thrown.
                kmlbld.append("\nException: ").append(e.getMessage()).append("\n");
            }
            kmlbld.append("\n</Document>\n</kml>");
            return(kmlbld.toString());
        }


}
