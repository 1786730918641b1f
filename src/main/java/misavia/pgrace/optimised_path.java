/*
 * Shortens a route through a chain of circles given by centre locations and radii. Each interior
 * point is moved onto its circle again and again, aimed between its neighbours. This stops when
 * the total path length changes by no more than stopMargin in a round, or when the round cap is
 * reached. The first point then goes onto its circle, and the last goes onto its circle or, for a
 * closed loop, to a point chosen from startLoc and finishLoc. LatLng_List_LengthMetres supplies
 * the length measure.
 */
package misavia.pgrace;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/** path generation
 * Input is lat,lng list of control points
 * Output is optimised path
 */
public class optimised_path {
    /**
     * Compared with the change in total length between rounds, so a smaller value means more
     * rounds.
     */
    static double stopMargin=0.5;

    /**
     * Returns an empty list for fewer than two locations, and otherwise one point per location.
     * radii needs an entry for each location.
     */
    public static ArrayList<LatLng> optLatLngs(ArrayList<String> lbls, ArrayList<Location> locs,
                                               ArrayList<Integer> radii, boolean closedLoop, LatLng startLoc, LatLng finishLoc){
        ArrayList<LatLng> ctlPts= new ArrayList<>();
        ArrayList<LatLng> optPts= new ArrayList<>();
        int noLocs=locs.size();
        // Caps the number of rounds: five locations allow at most 50.
        int maxIter=noLocs*10;// Inherently limit number of optimisations
        if (noLocs>1) {
            for (int i = 0; i < noLocs; i++) {
                LatLng currLatLng = new LatLng(locs.get(i).getLatitude(), locs.get(i).getLongitude());
                ctlPts.add(currLatLng);
                optPts.add(currLatLng);
            }
        }
        if (ctlPts.size()>2) { // not first or last point, and only if three or more
            // These starting values guarantee that the first round runs.
            double prevPathLength=1000000.0;
            double deltaPathLength=10000.0;
            int noRnds=0;
            while (deltaPathLength > stopMargin && noRnds<maxIter) {
                // move each interior point onto its circle, handling duplicates
                for (int curr = 0; curr < noLocs-2; curr++) {
                        // Point curr+1 is the one moved, and its previous neighbour was already
                        // moved this round. Coincident neighbours give no usable bearing, so the
                        // other neighbour's bearing is used instead, or 0 when both coincide.
                        boolean currEqPrev = optPts.get(curr+1).equals(optPts.get(curr));
                        boolean nextEqCurr = optPts.get(curr+1).equals(optPts.get(curr+2));
                        float prevToCurrBrg = pg_race_utilities.bearing_from_LatLng1to2(optPts.get(curr+1), optPts.get(curr));
                        float currToNextBrg = pg_race_utilities.bearing_from_LatLng1to2(optPts.get(curr+1), optPts.get(curr+2));
                        if (currEqPrev) {
                            if (nextEqCurr) {
                                optPts.set(curr + 1, pg_race_utilities.LatLng_from_Dist_Brg(ctlPts.get(curr+1), radii.get(curr+1), 0));
                            } else {
                                optPts.set(curr + 1, pg_race_utilities.LatLng_from_Dist_Brg(ctlPts.get(curr+1), radii.get(curr+1), currToNextBrg));
                            }
                    } else {
                            if (nextEqCurr) {optPts.set(curr + 1, pg_race_utilities.LatLng_from_Dist_Brg(ctlPts.get(curr+1), radii.get(curr+1), prevToCurrBrg));
                    } else {
                                // With distinct neighbours, the point goes onto its circle at the
                                // bearing from its centre to the projection along the bisected
                                // bearing.
                                double brgToMid = pg_race_utilities.bisectBearing(prevToCurrBrg, currToNextBrg);
                                LatLng latLngOnBrg = pg_race_utilities.projectedLatLng(optPts.get(curr), optPts.get(curr+1), optPts.get(curr+2), brgToMid);
                                float newBrg = pg_race_utilities.bearing_from_LatLng1to2(ctlPts.get(curr+1), latLngOnBrg);
                                optPts.set(curr + 1, pg_race_utilities.LatLng_from_Dist_Brg(ctlPts.get(curr+1), radii.get(curr + 1), newBrg));
                            }
                        }
                    }
                double currLength = LatLng_List_LengthMetres(optPts);
                deltaPathLength = Math.abs(prevPathLength - currLength);
                prevPathLength = currLength;
                noRnds=noRnds+1;
            }
        } // opt only when min of three points
        // Correct start and finish: FIRST point - on circle radius stop allowance
        if (noLocs>1) {
                // With exactly two locations, optPts[1] is still the raw second location.
                float firstBrg = pg_race_utilities.bearing_from_LatLng1to2(ctlPts.get(0), optPts.get(1));
                optPts.set(0, pg_race_utilities.LatLng_from_Dist_Brg(ctlPts.get(0), radii.get(0), firstBrg));
            // The last radius is not used in the closed loop case.
            if (closedLoop) optPts.set(noLocs - 1, pg_race_utilities.ClosestLoc(optPts.get(noLocs-2),startLoc,finishLoc));
            else {
                float finalBrg = pg_race_utilities.bearing_from_LatLng1to2(ctlPts.get(noLocs - 1), optPts.get(noLocs-2));
                optPts.set(noLocs-1,pg_race_utilities.LatLng_from_Dist_Brg(ctlPts.get(noLocs-1),radii.get(noLocs-1),finalBrg));
            }
        }
        return optPts;
    }

    /**
     * Sums the leg distances, giving 0 for fewer than two points; legs of 100 and 250 give 350.
     */
    public static double LatLng_List_LengthMetres(ArrayList<LatLng> LatLng_List) {
        int maxLen=LatLng_List.size();
        double el1len=0.0;
        if (maxLen>1) {
            for (int i = 0; i < maxLen - 1; i++) {
                LatLng el1 = LatLng_List.get(i);
                LatLng el2 = LatLng_List.get(i + 1);
                el1len = el1len + pg_race_utilities.distance_Between_LatLngs(el1, el2);
            }
        }
        return el1len;
    }
}
