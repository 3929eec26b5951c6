/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code.
 */
package ir.beltera.rasad;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ir.beltera.rasad.permission.C2D_MESSAGE";
    }
}
