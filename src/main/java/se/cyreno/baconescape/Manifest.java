package se.cyreno.baconescape;

/**
 * Constants for permissions defined by this package; values must match the declared names.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive remote notifications from the push service.
         */
        public static final String C2D_MESSAGE="se.cyreno.baconescape.permission.C2D_MESSAGE";
    }
}
