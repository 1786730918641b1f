/*
 * Gathers miscellaneous Unicode symbols as shared static strings, so display code can use them by
 * name instead of repeating escape sequences. The trailing numbers give each code point in
 * decimal; for example, 0x2756 works out to 10070.
 */
package misavia.pgrace;

public class symbols {

    /**
     * These fields are public and not final, so any code can reassign them and change the symbol
     * for every later reader. Writing them as escapes keeps the source pure ASCII.
     */
    public static String // miscellaneous unicode symbols

            diamondSymbol = "\u2756", // 10070
            regTMSymbol = "\u00ae",
            checkSymbol = "\u2713",  // 10003
            lfPntSymbol = "\u25c4", // 9668
            upTriSymbol = "\u25b2",
            rtPntSymbol = "\u25ba", // 9658
            dwnTriSymbol = "\u25bc",
            wavySymbol = "\u2307", // 8967
            notEqual = "\u2260",
            almEquSymbol = "\u2248",
            infSymbol = "\u221e", // 8734
            upArrPedSymbol = "\u21eb", // 8683
            clockSymbol = "\u23f2",
            pieSymbol = "\u25d4",
            flagSymbol = "\u2690", // 9872
            glideSymbol = "\u2193",
            climbSymbol = "\u2191",
            upWhtArrSymbol = "\u21e7", // 8679
            rtArBarSymbol = "\u21a6",
            dwnWhtArrSymbol = "\u21e9", // 8681
            lfAr2BrSymbol = "\u21e4",
            rtAr2BrSymbol = "\u21e5",
            upArBarSymbol = "\u21a5",
            dnArBarSymbol = "\u21a7",
            upAr2BrSymbol = "\u2912", // 10514
            dnAr2BrSymbol = "\u2913",
            becauseSymbol = "\u2235", // 8757
            thereforeSymbol = "\u2234",
            starSymbol = "\u2606", // 9734, white star
            propSymbol = "\u2237", // 8759, proportion symbol
            hotspringSymbol = "\u2668", // 9832
            statSymbol = "\u21c5",// up arrow beside down arrow
            cloudSymbol = "\u2601", // 9729
            hourglassSymbol = "\u231b",
            sunsetSymbol = "\u256e",
            sunriseSymbol = "\u256d",
            degSymbol = "\u00b0";

    /**
     * The tab character is shared in the same way, also public and reassignable.
     */
    public static String // other string values
            tabSym = "\t";
}
