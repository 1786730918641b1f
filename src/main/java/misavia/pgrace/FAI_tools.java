package misavia.pgrace;

import android.graphics.Color;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds map shapes for the 28% leg rule from the leg oldPt to currPt. Points are placed from
 * currPt, and flip_direction mirrors them to the other side of the leg.
 */
public class FAI_tools {

    // defines a polygon to approximate a FAI28 curve
    public static PolygonOptions FAI28curve(LatLng oldPt, LatLng currPt, boolean flip_direction) {
        // L is the total at which segLen is exactly 28%. The law of cosines gives the angle at
        // currPt in the triangle segLen, distFromTP, third side. With segLen 28 km, L is 100 km,
        // and i=40 gives 40 km with a 32 km third side.
        PolygonOptions polyOpts = new PolygonOptions();
        double segLen, distFromTP;
        segLen = pg_race_utilities.distance_Between_LatLngs(oldPt, currPt);
        float bearFromLatTP = pg_race_utilities.bearing_from_LatLng1to2(oldPt, currPt);
        // for the straight sections the segLen part implements the cut-off smoothing
        double L = 100.0 * segLen / 28;
        // first half from end TP towards Start.
        // note: must use endTP as start to prevent half circle.
        // right angle triangle from kink to R pt.
        for (int i = 44; i >= 28; i--) {
            distFromTP = (segLen * i) / 28;
            double hyp = (L - segLen - distFromTP);
            double curAngRad = Math.acos(
                    ((segLen * segLen) + (distFromTP * distFromTP) - (hyp * hyp))
                            / (2.0 * segLen * distFromTP)
            );
            double curAngDeg = StrictMath.toDegrees(curAngRad);
            // The bearing plus 180 points back toward oldPt, and the angle swings the point off to
            // one side.
            if (i < 44) // skip i=44.. optimisation.
                polyOpts.add(pg_race_utilities.LatLng_from_Dist_Brg(currPt, distFromTP,
                        flip_direction ? bearFromLatTP - 180 + curAngDeg : bearFromLatTP + 180 - curAngDeg)
                );
        }
        // compute rest of the half-circle in steps.
        // restricts loop to points IN FRONT of kink pt.
        double delta_latSide = segLen / 100.0;
        // From here distFromTP is itself the 28% side, so the third side is distFromTP*100/28 -
        // segLen - distFromTP.
        double L_side = L - segLen - segLen; // Note, L_side is used as the length of triangle hyp in loop.
        // The test uses L_side from the previous pass, so on exit L_side holds the last third side
        // and seeds the next loop.
        for (distFromTP = segLen; distFromTP < (L_side - 2 * delta_latSide); distFromTP -= delta_latSide) {
            L_side = distFromTP * 100.0 / 28 - segLen - distFromTP;
            double curAngRad = Math.acos(
                    ((segLen * segLen) + (distFromTP * distFromTP) - (L_side * L_side))
                            / (segLen * 2.0 * distFromTP)
            );
            double curAngDeg = StrictMath.toDegrees(curAngRad);
            polyOpts.add(pg_race_utilities.LatLng_from_Dist_Brg(currPt,
                    distFromTP,
                    flip_direction ? bearFromLatTP - 180 + curAngDeg : bearFromLatTP + 180 - curAngDeg)
            );
        }

        // compute rest of the half-circle, stepping the hypotenuse and placing points at the side length
        for (distFromTP = L_side + 2 * delta_latSide; distFromTP < segLen; distFromTP += delta_latSide) {
            // The roles swap here: distFromTP is the third side and placedDist is the distance
            // placed from currPt, up to segLen.
            double placedDist = distFromTP * 100.0 / 28 - segLen - distFromTP;
            double curAngRad = Math.acos(
                    ((segLen * segLen) + (placedDist * placedDist) - (distFromTP * distFromTP))
                            / (segLen * 2.0 * placedDist)
            );
            double curAngDeg = StrictMath.toDegrees(curAngRad);
            polyOpts.add(pg_race_utilities.LatLng_from_Dist_Brg(currPt,
                    placedDist,
                    flip_direction ? bearFromLatTP - 180 + curAngDeg : bearFromLatTP + 180 - curAngDeg));
        }
        return (polyOpts);
    }

    // defines polylines for the FAI28 range lines, one per km step
    public static ArrayList<PolylineOptions> FAI28ranges(LatLng oldPt, LatLng currPt, boolean flip_direction) {
        ArrayList<PolylineOptions> rangeLnList = new ArrayList<>();
        double segLen, distFromTP;
        segLen = pg_race_utilities.distance_Between_LatLngs(oldPt, currPt);
        double delta_LatSide = segLen / 100.0;
        double L_side = 0;
        float bearFromLatTP = pg_race_utilities.bearing_from_LatLng1to2(oldPt, currPt);
        // note: must use endTP as start to prevent half circle.
        int shorter_rnge_km = (int) Math.round(100.0 * segLen / 44 / 1000);
        int longer_rnge_km = (int) Math.round(100.0 * segLen / 28 / 1000);
        // if too large a range, use 10 km steps
        int delta_km = 1; // increments of 10 on large scale.
        int start_km = shorter_rnge_km + 1;
        // Steps are 10 km from the multiple of 10 above shorter_rnge_km, so 30 starts at 40.
        if (longer_rnge_km > 40) {
            start_km = 10 * (shorter_rnge_km / 10);
            start_km += 10; // this rounds to next 10
            delta_km = 10;
        }
        for (int rnge_km = start_km; rnge_km < longer_rnge_km; rnge_km += delta_km) {
            PolylineOptions polyLnOpts = new PolylineOptions();
            double short_rnge_m = rnge_km * 1000;
            double min_FAIdist = short_rnge_m * 0.28;
            double max_FAIdist = short_rnge_m * 0.44;
            distFromTP = min_FAIdist;
            L_side = short_rnge_m - segLen - min_FAIdist;
            while (distFromTP < max_FAIdist && L_side > min_FAIdist) {
                double cur_Ang_Rad = Math.acos(
                        ((segLen * segLen) + (distFromTP * distFromTP) - (L_side * L_side))
                                / (2.0 * segLen * distFromTP)
                );
                double cur_Ang_Deg = StrictMath.toDegrees(cur_Ang_Rad);

                polyLnOpts.add(pg_race_utilities.LatLng_from_Dist_Brg(currPt,
                        distFromTP,
                        flip_direction ? bearFromLatTP - 180 + cur_Ang_Deg : bearFromLatTP + 180 - cur_Ang_Deg
                ));
                distFromTP += delta_LatSide;
                L_side = short_rnge_m - segLen - distFromTP;
            }
            if (rnge_km % 100 == 0)
                polyLnOpts.color(Color.CYAN);
            else if (rnge_km % 10 == 0)
                polyLnOpts.color(Color.BLUE);
            else
                polyLnOpts.color(Color.RED);
            // The line is solid every fifth step (5 km, or 50 km in 10 km steps) and dashed
            // otherwise.
            if (  (
                          (rnge_km / delta_km) % 10 != 0
                            &&
                          (rnge_km / delta_km) % 5 !=0
                    )
                ) {
                List<PatternItem> patternList = Arrays.asList(new Dash(4f), new Gap(4f));
                polyLnOpts.pattern(patternList);
            }
            polyLnOpts.width(2);
            rangeLnList.add(polyLnOpts);
        }
        return (rangeLnList);
    }
}
