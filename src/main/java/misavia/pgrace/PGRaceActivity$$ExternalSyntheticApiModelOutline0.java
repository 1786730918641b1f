package misavia.pgrace;

public final /* synthetic */ class PGRaceActivity$$ExternalSyntheticApiModelOutline0 {
    /**
     * Calls checkSelfPermission, which exists from API 23, and returns its grant result.
     */
    public static /* synthetic */ int m(PGRaceActivity pGRaceActivity, String str) {
        return pGRaceActivity.checkSelfPermission(str);
    }
}
