/*
 * Passes a permission check straight to the activity's own checkSelfPermission, returning its
 * result unchanged.
 */
package misavia.pgrace;

public final class Api23Impl {
    public static int checkSelfPermission(PGRaceActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }
}
