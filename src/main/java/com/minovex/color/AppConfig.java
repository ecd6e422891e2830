/*
 * Holds build-wide string constants. Each one is built once during class initialisation by an
 * anonymous object's toString. That method fills a byte array from shifted int values and turns
 * the bytes into a String. App compares MARKET against market names and passes the other constants
 * to SDK setup.
 */
package com.minovex.color;

public final class AppConfig {

    /**
     * Read by App.applyLocale and App.isGoogleChannel. Its value is fixed for the life of the
     * process.
     */
    public static final String MARKET = new Object() {

        // Scratch value; each byte is taken from it right after it is assigned.
        int state;

        @Override
        public String toString() {
            // Each byte is the low 8 bits of an int after an unsigned right shift, because the
            // (byte) cast drops the higher bits.
            byte[] buf = new byte[5];
            state = -1691799095;
            buf[0] = (byte) (state >>> 7);
            state = 113881297;
            buf[1] = (byte) (state >>> 1);
            state = 1776164648;
            buf[2] = (byte) (state >>> 24);
            state = -1982093394;
            buf[3] = (byte) (state >>> 14);
            state = -2146681264;
            buf[4] = (byte) (state >>> 13);
            // new String(byte[]) decodes the bytes with the platform default charset.
            return new String(buf);
        }
    }.toString();

    /**
     * Passed to CrashReport.initCrashReport in App.
     */
    public static final String CRASH_APP_ID = new Object() {

        int state;

        @Override
        public String toString() {
            byte[] buf = new byte[10];
            state = -908172786;
            buf[0] = (byte) (state >>> 9);
            state = -658079746;
            buf[1] = (byte) (state >>> 18);
            state = -1190958113;
            buf[2] = (byte) (state >>> 12);
            state = -1300314669;
            buf[3] = (byte) (state >>> 23);
            state = -1448434998;
            buf[4] = (byte) (state >>> 1);
            state = 1435681105;
            buf[5] = (byte) (state >>> 18);
            state = -1293104952;
            buf[6] = (byte) (state >>> 1);
            state = 39032517;
            buf[7] = (byte) (state >>> 12);
            state = -1834691621;
            buf[8] = (byte) (state >>> 10);
            state = -1498184165;
            buf[9] = (byte) (state >>> 21);
            return new String(buf);
        }
    }.toString();

    /**
     * Passed to the analytics builder as the UI tracking id, on the google market only.
     */
    public static final String GA_ID = new Object() {

        int state;

        @Override
        public String toString() {
            byte[] buf = new byte[14];
            state = 630553894;
            buf[0] = (byte) (state >>> 14);
            state = 1099061484;
            buf[1] = (byte) (state >>> 24);
            state = -1997722171;
            buf[2] = (byte) (state >>> 8);
            state = 1489552570;
            buf[3] = (byte) (state >>> 10);
            state = -867400394;
            buf[4] = (byte) (state >>> 14);
            state = 1366241401;
            buf[5] = (byte) (state >>> 8);
            state = 169368963;
            buf[6] = (byte) (state >>> 15);
            state = -286616815;
            buf[7] = (byte) (state >>> 4);
            state = 604087715;
            buf[8] = (byte) (state >>> 11);
            state = 1236549282;
            buf[9] = (byte) (state >>> 19);
            state = -1761320416;
            buf[10] = (byte) (state >>> 9);
            state = -468160184;
            buf[11] = (byte) (state >>> 15);
            state = 995777529;
            buf[12] = (byte) (state >>> 9);
            state = -1304849633;
            buf[13] = (byte) (state >>> 4);
            return new String(buf);
        }
    }.toString();

    /**
     * Passed to UMConfigure.init as the channel, for every market.
     */
    public static final String CHANNEL = new Object() {

        int state;

        @Override
        public String toString() {
            byte[] buf = new byte[6];
            state = 1290240580;
            buf[0] = (byte) (state >>> 12);
            state = -895674157;
            buf[1] = (byte) (state >>> 1);
            state = -1018657264;
            buf[2] = (byte) (state >>> 4);
            state = 1868305836;
            buf[3] = (byte) (state >>> 24);
            state = 225247723;
            buf[4] = (byte) (state >>> 16);
            state = 1654286788;
            buf[5] = (byte) (state >>> 14);
            return new String(buf);
        }
    }.toString();
}
