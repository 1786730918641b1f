/*
 * Robolectric tests for task and track output and for the earth geometry they use. They cover task
 * KML text, IGC tracks turned into KML files, the optimised path through turnpoint cylinders, FAI
 * 28% triangle curves and ranges, and the distance, bearing and projection helpers. KML results
 * are parsed with the JDK DOM parser so that names and coordinates can be checked.
 */
package misavia.pgrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import static misavia.pgrace.pg_race_utilities.LatLng_from_Dist_Brg;
import static misavia.pgrace.pg_race_utilities.bearing_from_LatLng1to2;
import static misavia.pgrace.pg_race_utilities.distance_Between_LatLngs;

@RunWith(RobolectricTestRunner.class)
public class TaskAndTrackTest {

    private static final LatLng A = new LatLng(46.0, 8.0);

    private static Location loc(double lat, double lng, double alt) {
        Location l = new Location("task");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(alt);
        return l;
    }

    /**
     * Launch, a turnpoint about 15 km east and a goal about 17 km north of that; each altitude
     * appears in the task labels.
     */
    private static final ArrayList<Location> LOCS = new ArrayList<>(Arrays.asList(
            loc(46.0, 8.0, 900), loc(46.0, 8.2, 1500), loc(46.15, 8.2, 600)));
    private static final ArrayList<Integer> RADII = new ArrayList<>(Arrays.asList(400, 2000, 1000));

    private static Document parse(String kml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(kml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String[] lines(Element parent) {
        // Returns the whitespace-separated tuples of the first coordinates element, each written
        // longitude,latitude,altitude as KML requires.
        return parent.getElementsByTagName("coordinates").item(0).getTextContent().trim().split("\\s+");
    }

    @Test
    public void taskKmlHasAPlacemarkAndCylinderPerTurnpointThePathAndTheGate() throws Exception {
        ArrayList<String> names = new ArrayList<>(Arrays.asList("Launch & <Co>", "TP2", "Goal"));
        ArrayList<LatLng> path = optimised_path.optLatLngs(names, LOCS, RADII, false, null, null);
        LatLng start = new LatLng(46.1, 8.1), finish = new LatLng(46.1, 8.3);
        Document kml = parse(constructTaskKML.TaskKMLString("Alps <1> & 2", 0, 2, names, LOCS, RADII,
                false, start, finish, path));
        // The title loses its angle brackets, and its ampersand becomes a plus.
        assertEquals("Alps 1 + 2", kml.getElementsByTagName("name").item(0).getTextContent());
        NodeList marks = kml.getElementsByTagName("Placemark");
        // Two placemarks per turnpoint, a label then a cylinder, make six; the optimised path line
        // is the seventh.
        assertEquals(7, marks.getLength());
        // Index 0 is the start and index 2 the end of the speed section, so those labels take SSS
        // and ESS prefixes; each label shows altitude and radius in metres.
        String[] labels = {"SSS Launch + Co 900m  R:400m", "TP2 1500m  R:2000m", "ESS Goal 600m  R:1000m"};
        for (int tp = 0; tp < 3; tp++) {
            assertEquals(labels[tp], ((Element) marks.item(2 * tp)).getElementsByTagName("name")
                    .item(0).getTextContent());
            String[] ring = lines((Element) marks.item(2 * tp + 1));
            assertEquals(37, ring.length);
            assertEquals(ring[0], ring[36]);
            // Points are longitude first, so p[1] is latitude; the point must lie one radius from
            // its centre, within 12 m.
            String[] p = ring[9].split(",");
            LatLng onRing = new LatLng(Double.parseDouble(p[1]), Double.parseDouble(p[0]));
            assertEquals(RADII.get(tp), distance_Between_LatLngs(onRing,
                    new LatLng(LOCS.get(tp).getLatitude(), LOCS.get(tp).getLongitude())), 12);
        }
        String[] line = lines((Element) marks.item(6));
        // Path vertices are drawn at 2500 m altitude.
        assertEquals(path.get(1).longitude + "," + path.get(1).latitude + ",2500", line[1]);

        // With indices of 5, past the three turnpoints, and the flag set, the first label reads
        // Start and the third reads Goal, and placemark 7 is the start-to-finish line at 50 m.
        kml = parse(constructTaskKML.TaskKMLString("Alps", 5, 5, names, LOCS, RADII, true, start,
                finish, path));
        marks = kml.getElementsByTagName("Placemark");
        assertTrue(((Element) marks.item(0)).getTextContent().startsWith("Start Launch"));
        assertTrue(((Element) marks.item(4)).getTextContent().startsWith("Goal Goal"));
        assertEquals(Arrays.asList("8.1,46.1,50", "8.3,46.1,50"),
                Arrays.asList(lines((Element) marks.item(7))));
    }

    private static void writeTrack(String name, String igc) {
        // Writes into the tracks folder, so startApp(true) must already have set the path and a
        // mounted state.
        assertTrue(pg_race_utilities.saveStringToFile(
                PGRaceActivity.environmentpath + PGRaceActivity.trackspath, name, igc));
    }

    private static String readTrack(String name) {
        return pg_race_utilities.filePathIntoString(
                PGRaceActivity.environmentpath + PGRaceActivity.trackspath + name, false);
    }

    @Test
    public void igcTracksBecomeKml() throws Exception {
        UtilitiesTest.startApp(true);
        // The bare B1015 line yields no point. In the full records, 4807123N is 48 degrees 07.123
        // minutes, i.e. 48.11872, and 07030000W is 70 degrees 30 minutes west, i.e. -70.5.
        String igc = "AXXX001\nHFDTE150826\nB1015\n"
                + "B1015004807123N01123456EA0123401300\n"
                + "B1015053312000S07030000WA0000001500\n";
        writeTrack("flight", igc);
        writeTrack("2026-08-15-pilot.igc", igc);
        // The name is given without an extension, and the output file is that name plus .kml.
        convert_IGC_to_KML.KML_from_IGC("flight");
        Document one = parse(readTrack("flight.kml"));
        assertEquals(1, one.getElementsByTagName("Folder").getLength());
        assertEquals(Arrays.asList("11.39093,48.11872,1244.0", "-70.50000,-33.20000,1510.0"),
                Arrays.asList(lines((Element) one.getElementsByTagName("LineString").item(0))));
        // A single track gets an opaque white line.
        assertEquals("FFFFFFFF", one.getElementsByTagName("color").item(0).getTextContent());

        // missing.igc has no file and is skipped, leaving two folders, yet the call still returns
        // true.
        assertTrue(convert_IGC_to_KML.KML_from_multi_IGC("both.kml",
                new ArrayList<>(Arrays.asList("flight", "2026-08-15-pilot.igc", "missing.igc")),
                new ArrayList<>(Arrays.asList("Pilot", "ABC", "Nobody"))));
        Document both = parse(readTrack("both.kml"));
        assertEquals(2, both.getElementsByTagName("Folder").getLength());
        assertEquals("igc1", ((Element) both.getElementsByTagName("Style").item(3)).getAttribute("id"));
        assertTrue(readTrack("both.kml").contains("<color>FF3F5F7F</color>"));

        // An empty list returns true without writing any file.
        assertTrue(convert_IGC_to_KML.KML_from_multi_IGC("none.kml", new ArrayList<>(), new ArrayList<>()));
        assertFalse(new File(PGRaceActivity.environmentpath + PGRaceActivity.trackspath + "none.kml").exists());
    }

    @Test
    public void optimisedPathTouchesEachCylinderAndIsShorter() {
        ArrayList<LatLng> path = optimised_path.optLatLngs(null, LOCS, RADII, false, null, null);
        ArrayList<LatLng> centres = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            centres.add(new LatLng(LOCS.get(i).getLatitude(), LOCS.get(i).getLongitude()));
            // Each optimised point lies on its cylinder's edge, within 12 m of the radius from the
            // centre.
            assertEquals(RADII.get(i), distance_Between_LatLngs(path.get(i), centres.get(i)), 12);
        }
        // Touching the edges instead of the centres must save more than 2 km here.
        assertTrue(optimised_path.LatLng_List_LengthMetres(path)
                < optimised_path.LatLng_List_LengthMetres(centres) - 2000);
        assertTrue(optimised_path.optLatLngs(null, new ArrayList<>(LOCS.subList(0, 1)), RADII,
                false, null, null).isEmpty());

        LatLng start = new LatLng(46.2, 8.15), finish = new LatLng(46.2, 8.25);
        // With the flag and a start and finish, the last point sits on the segment between them:
        // its two parts add up to the segment's length within 1 m.
        LatLng end = optimised_path.optLatLngs(null, LOCS, RADII, true, start, finish).get(2);
        assertEquals(distance_Between_LatLngs(start, finish),
                distance_Between_LatLngs(start, end) + distance_Between_LatLngs(end, finish), 1);
    }

    @Test
    public void fai28CurveAndRanges() {
        LatLng b = LatLng_from_Dist_Brg(A, 10000, 90);
        for (boolean flip : new boolean[]{false, true}) {
            List<LatLng> curve = FAI_tools.FAI28curve(A, b, flip).getPoints();
            assertTrue(curve.size() > 50);
            for (LatLng c : curve) {
                double ab = distance_Between_LatLngs(A, b), bc = distance_Between_LatLngs(b, c),
                        ca = distance_Between_LatLngs(c, A);
                // For every point c, the shortest side of triangle A, b, c is 28% of the
                // perimeter, within 0.003.
                assertEquals(0.28, Math.min(ab, Math.min(bc, ca)) / (ab + bc + ca), 0.003);
                // flip chooses the side of the leg: false puts the curve south of A, true puts it
                // north.
                assertEquals(!flip, c.latitude < A.latitude);
            }
        }
        ArrayList<PolylineOptions> km = FAI_tools.FAI28ranges(A, b, false);
        assertEquals(12, km.size()); // 24 to 35 km
        assertEquals(Color.RED, km.get(0).getColor());
        assertEquals(Arrays.asList(new Dash(4f), new Gap(4f)), km.get(0).getPattern());
        assertNull(km.get(1).getPattern()); // 25 km
        assertEquals(Color.BLUE, km.get(6).getColor()); // 30 km
        // With a 30 km leg and the flag set, curves come every 10 km instead of every 1 km.
        ArrayList<PolylineOptions> tens = FAI_tools.FAI28ranges(A, LatLng_from_Dist_Brg(A, 30000, 90), true);
        assertEquals(4, tens.size()); // 70 to 100 km
        assertEquals(Color.BLUE, tens.get(0).getColor());
        assertEquals(Color.CYAN, tens.get(3).getColor());
        assertNull(tens.get(3).getPattern());
        assertEquals(2f, tens.get(3).getWidth(), 0);
    }

    @Test
    public void geometryOnTheEarth() {
        LatLng p = LatLng_from_Dist_Brg(A, 10000, 60);
        assertEquals(10000, distance_Between_LatLngs(A, p), 40);
        assertEquals(60, bearing_from_LatLng1to2(A, p), 0.2);
        // At the equator a degree of longitude is about 111.2 km, so 22239 m east from 179.9
        // reaches 180.1, which wraps to -179.9.
        assertEquals(-179.9, LatLng_from_Dist_Brg(new LatLng(0, 179.9), 22239, 90).longitude, 0.01);

        LatLng end = LatLng_from_Dist_Brg(A, 10000, 90);
        // ClosestLoc(point, start, end) clamps to the segment: a point behind the start gives the
        // start, and one past the end gives the end.
        assertEquals(A, pg_race_utilities.ClosestLoc(LatLng_from_Dist_Brg(A, 3000, 200), A, end));
        assertEquals(end, pg_race_utilities.ClosestLoc(LatLng_from_Dist_Brg(end, 3000, 20), A, end));
        LatLng side = pg_race_utilities.ClosestLoc(LatLng_from_Dist_Brg(A, 5000, 30), A, end);
        // A point 5 km away on bearing 30 is 60 degrees off the eastward leg, so its foot lies
        // 5000 × cos 60 = 2500 m along the leg.
        assertEquals(2500, distance_Between_LatLngs(A, side), 20);
        assertEquals(90, bearing_from_LatLng1to2(A, side), 0.2);
        // a track bearing just west of north, with the racer behind its start
        LatLng north = LatLng_from_Dist_Brg(A, 10000, 350);
        // Bearings 350 and 250 differ by 100 degrees across north, more than 90, and the result is
        // the start A.
        assertEquals(A, pg_race_utilities.ClosestLoc(LatLng_from_Dist_Brg(A, 5000, 250), A, north));

        // Halfway between 170 and -170 is due south, reported as -180, not 0.
        assertEquals(-180, pg_race_utilities.bisectBearing(170, -170), 0);
        assertEquals(0, pg_race_utilities.bisectBearing(350, 10), 0);
        assertEquals(20, pg_race_utilities.angularDiff(350, 10), 0);
        // 270 becomes 270 - 360 = -90, and -200 becomes -200 + 360 = 160.
        assertEquals(-90, pg_race_utilities.lim_to_180(270), 0);
        assertEquals(160, pg_race_utilities.lim_to_180(-200), 0);

        LatLng a2 = LatLng_from_Dist_Brg(A, 20000, 90), a1 = LatLng_from_Dist_Brg(A, 10000, 45);
        LatLng foot = pg_race_utilities.projectedLatLng(A, a1, a2, 180);
        assertEquals(0, distance_Between_LatLngs(foot, LatLng_from_Dist_Brg(a1, 7071, 180)), 60);
        // A bearing parallel to the line never meets it, and the call then returns its first
        // argument.
        assertEquals(A, pg_race_utilities.projectedLatLng(A, a1, a2, bearing_from_LatLng1to2(A, a2)));
    }
}
