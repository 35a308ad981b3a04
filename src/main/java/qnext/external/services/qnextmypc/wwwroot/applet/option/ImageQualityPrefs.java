/*
 * Holds the image quality settings for a remote session as one immutable Profile at a time, and
 * builds a new Profile whenever the mode, speed or priority changes. Each swap compares the new
 * code list and bit depth with the old ones and sets redraw flags, which callers read through
 * getNeedsRedraw and getFullRedraw. The best-quality mode and the paint-fit choice are read from
 * an optional PreferenceStore at construction and written back when they change.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.option;

import java.util.Arrays;

import qnext.external.services.qnextmypc.wwwroot.applet.RemoteSessionClient;

public class ImageQualityPrefs
{
    public static final int MODE_MAX = 4;
    /**
     * LEVEL_FAST and LEVEL_SLOW share the value 1, so the preset Profile constructor treats them
     * alike; only LEVEL_NONE selects FAST_CODES.
     */
    public static final int LEVEL_FAST = 1;
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_SLOW = 1;
    public static final int PAINT_OFF = 0;
    public static final int PAINT_ON = 1;

    /**
     * Preset list used by the preset Profile constructor when mode is LEVEL_NONE; seven entries
     * plus the terminator give eight codes.
     */
    private static final int[] FAST_CODES = new int[] {
            16,
            7,
            -240,
            -239,
            -232,
            -224,
            -223 };
    /**
     * Preset list for every mode other than LEVEL_NONE; nine entries plus the terminator give ten
     * codes.
     */
    private static final int[] SLOW_CODES =
            new int[] {
                7,
                16,
                -251,
                -28,
                -240,
                -239,
                -232,
                -224,
                -223 };

    public static final boolean ENABLED_DEFAULT = true;

    private static final boolean USE_CACHE = true;
    private static final boolean USE_PAINT_CACHE = true;

    public static final int LEVEL_SMOOTH = 1;
    public static final int LEVEL_SHARP = 2;
    public static final int LEVEL_ULTRA = 3;
    public static final int LEVEL_MAX = 4;

    public static final int LEVEL_DEFAULT = LEVEL_SMOOTH;

    /**
     * Immutable snapshot of a code list and bit depth, plus the mode, speed and priority it was
     * built from; ImageQualityPrefs compares snapshots to decide what must be redrawn.
     */
    public static class Profile
    {
        private final int[] codes;
        private final int bitDepth;
        private final int mode;
        private final int speed;
        private final int priority;

        /**
         * Puts the requested mode first, then each of 5, 7, 6, 4 and 2 that differs from it, then
         * optional speed, quality and cursor entries, so at most 14 of the 20 buffer slots are
         * used. Example: mode 7, speed 3, depth 6, slow false and bestQuality false give 7, 5, 6,
         * 4, 2, COMPRESS_LEVEL_0+3, QUALITY_LEVEL_0+6, -224, -223, -222 and bit depth 4.
         */
        public Profile(final int mode, final int speed,
                final int depth, final boolean slow,
                final boolean gs_ok, final int priority,
                final boolean bestQuality) {

            // Mode and speed are stored as -1 whatever the arguments, so on such a profile
            // matchesMode and matchesSpeed succeed only for -1.
            this.speed = -1; // indicates ignore
            this.mode = -1; // indicates ignore
            this.priority = priority;

            int i = 0;
            final int[] buffer = new int[20];

            // the requested encoding first, then the fallbacks
            buffer[i++] = mode;

            if (mode != 5)
                buffer[i++] = 5;
            if (mode != 7)
                buffer[i++] = 7;
            if (mode != 6)
                buffer[i++] = 6;
            if (mode != 4)
                buffer[i++] = 4;
            if (mode != 2)
                buffer[i++] = 2;

            // A speed outside 1 to 9, including 0, adds no compression entry.
            if (speed >= 1 && speed <= 9)
                buffer[i++] = RemoteSessionClient.ENCODING_COMPRESS_LEVEL_0 + speed;

            // A quality entry is added only for mode 7 without bestQuality, and only for a depth
            // from 0 to 9.
            if (mode == 7 && !bestQuality) {
                if (depth >= 0 && depth <= 9)
                    buffer[i++] = RemoteSessionClient.ENCODING_QUALITY_LEVEL_0 + depth;
            }

            if (slow) {
                buffer[i++] = RemoteSessionClient.ENCODING_X_CURSOR;
                buffer[i++] = RemoteSessionClient.ENCODING_RICH_CURSOR;
                if (!gs_ok) {
                    buffer[i++] = RemoteSessionClient.ENCODING_POINTER_POS;
                }
            }

            buffer[i++] = -224;
            buffer[i++] = -223;
            // every code list ends with -222
            buffer[i] = -222;

            // Copies exactly i + 1 entries, so the stored list holds no unused buffer slots and
            // ends on the terminator.
            this.codes = new int[i + 1];
            System.arraycopy(buffer, 0, this.codes, 0, i + 1);

            this.bitDepth = bestQuality ? 1 : 4;
        }

        /**
         * Builds the code list from one of the two preset tables
         */
        Profile(final int mode, final int speed, final int priority) {

            // This constructor keeps mode and speed as given, but the code list and bit depth
            // depend only on whether mode is LEVEL_NONE; speed and priority never change them.
            this.mode = mode;
            this.speed = speed;
            this.priority = priority;

            final int[] buffer = new int[20];
            int i = 0;

            if (mode == LEVEL_NONE) {

                System.arraycopy(FAST_CODES, 0, buffer, i,
                                 FAST_CODES.length);
                i += FAST_CODES.length;
                this.bitDepth = 1;
            }
            else {

                System.arraycopy(SLOW_CODES, 0, buffer, i,
                                 SLOW_CODES.length);
                i += SLOW_CODES.length;
                this.bitDepth = 4;
            }

            // every code list ends with -222
            buffer[i] = -222;

            this.codes = new int[i + 1];
            System.arraycopy(buffer, 0, this.codes, 0, i + 1);
        }


        int[] getCodes() {

            return this.codes;
        }

        int getBitDepth() {

            return this.bitDepth;
        }


        int getPriority() {

            return this.priority;
        }

        int getMode() {

            return this.mode;
        }

        int getSpeed() {

            return this.speed;
        }

        /**
         * True for every priority except LEVEL_MAX (4), which is the priority ImageQualityPrefs
         * starts with.
         */
        boolean isNotDefault() {

            return this.priority != LEVEL_MAX;
        }

        boolean matchesPriority(final int priority) {

            return this.priority == priority;
        }

        boolean matchesMode(final int mode) {

            return this.mode == mode;
        }

        boolean matchesSpeed(final int speed) {

            return this.speed == speed;
        }

        boolean sameBitDepth(final Profile profile) {

            return profile.bitDepth == this.bitDepth;
        }

        /**
         * Compares element by element, so two lists built from the same preset table are equal.
         */
        boolean sameCodes(final Profile profile) {

            return Arrays.equals(profile.codes,
                    this.codes);
        }
    }


    /**
     * Set in the constructor and afterwards replaced only through applyProfile, so it is never
     * null once the object is built.
     */
    private Profile profile = null;

    private boolean needsRedraw;
    private boolean fullRedraw;

    private final PreferenceStore prefs;

    public boolean paused;

    private boolean paintFit;

    public boolean changed = false;

    public boolean visible = true;

    public boolean enabled = ENABLED_DEFAULT;

    /**
     * A null store is allowed and behaves as if both keys were true. A stored bestQuality of true
     * selects LEVEL_FAST (SLOW_CODES, bit depth 4) and false selects LEVEL_NONE (FAST_CODES, bit
     * depth 1). Priority starts at LEVEL_MAX, so isCustomized is false.
     */
    public ImageQualityPrefs(final PreferenceStore prefs) {

        this.prefs = prefs;

        boolean bestQuality;

        if (null != prefs) {

            bestQuality = prefs.getBoolean(PreferenceStore.BEST_QUALITY_KEY,
                                           true);
            this.paintFit = prefs.getBoolean(PreferenceStore.PAINT_FIT_KEY,
                                             true);
        }
        else {

            bestQuality = true;
            this.paintFit = true;
        }

        final int mode = bestQuality ? LEVEL_FAST : LEVEL_NONE;

        this.profile = new Profile(mode, 0, LEVEL_MAX);

        this.needsRedraw = true;
        this.fullRedraw = true;

        this.paused = false;

        // reset clears both flags that were set just above, so a new object reports no pending
        // redraw.
        reset();
    }

    public void reset() {

        this.fullRedraw = false;
        this.needsRedraw = false;
    }

    public boolean getNeedsRedraw() {

        return needsRedraw;
    }

    public boolean getFullRedraw() {

        return fullRedraw;
    }

    /**
     * Selectively reconfigure
     *
     * @param profile  the new profile
     */
    private void applyProfile(final Profile profile) {

        // Overwrites both flags instead of adding to them, so a later setSpeed or setPriority,
        // which leaves the codes and depth unchanged, clears a pending request that nobody has
        // read yet. Example: setMode(0) from mode 1 changes the codes and moves the bit depth from
        // 4 to 1, setting both flags.
        this.needsRedraw = !profile.sameCodes(this.profile);
        this.fullRedraw = !profile.sameBitDepth(this.profile);
        this.profile = profile;

    }

    public void rejectProfile(final Profile profile) {

        throw new IllegalStateException("This is for debug only ");
    }

    /**
     * Gets the mode attribute of the ImageQualityPrefs object
     *
     */
    public int getMode() {

        return this.profile.getMode();
    }

    /**
     * Sets the mode.
     *
     */
    public void setMode(final int mode) {

        if (!this.profile.matchesMode(mode)) {

            applyProfile(new Profile(mode,
                    this.profile.getSpeed(),
                    this.profile.getPriority()));

            if (null != this.prefs) {

                // Saves true for any mode except LEVEL_NONE, matching how the constructor maps the
                // stored value back to LEVEL_FAST or LEVEL_NONE.
                this.prefs.putBoolean(PreferenceStore.BEST_QUALITY_KEY,
                                      this.profile.getMode() != LEVEL_NONE);
            }
        }
    }

    /**
     * Sets the speed level
     *
     */
    public void setSpeed(final int speed) {

        if (!this.profile.matchesSpeed(speed)) {

            applyProfile(new Profile(this.profile.getMode(),
                    speed,
                    this.profile.getPriority()));
        }
    }

    /**
     * Sets the priority level
     *
     */
    public void setPriority(final int priority) {

        if (!this.profile.matchesPriority(priority)) {

            applyProfile(new Profile(this.profile.getMode(),
                    this.profile.getSpeed(),
                    priority));
        }
    }

    /**
     * Gets the bit depth
     *
     */
    public int getBitDepth() {

        return profile.getBitDepth();
    }

    /**
     * Returns the profile's own array rather than a copy, so callers must not modify it.
     */
    public int[] getCodes() {

        return this.profile.getCodes();
    }

    public boolean isCustomized() {

        return this.profile.isNotDefault();
    }

    public int getPriority() {

        return this.profile.getPriority();
    }

    public final boolean isPaintFit() {

        return paintFit;
    }

    public final void setPaintFit(final boolean fit) {

        // Writes to the store only when the value actually changes.
        if (paintFit != fit) {

            paintFit = fit;

            if (null != prefs) {

                prefs.putBoolean(PreferenceStore.PAINT_FIT_KEY,
                                 fit);
            }
        }
    }
}
