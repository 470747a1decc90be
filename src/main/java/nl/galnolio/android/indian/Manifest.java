/*
 * Holds permission names as string constants so other code can reference them without repeating
 * literals.
 */
package nl.galnolio.android.indian;

public final class Manifest {
    /**
     * Constants here are reached as Manifest.permission.NAME.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.sampledev.contactslocation.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "nl.galnolio.android.core.permission.MAPS_RECEIVE";
    }
}
