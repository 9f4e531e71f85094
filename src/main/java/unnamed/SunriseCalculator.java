/*
 * Computes sunrise or sunset as minutes counted from the Julian date das, given latitude and
 * longitude. computeSunEventMinutes runs the solar position formulas twice, the second time at the
 * moment the first pass found. It returns an infinity when the hour-angle cosine is within 0.001
 * of ±1 or beyond. normalizeMinutes wraps a finite result into one day.
 */
package unnamed;

public final class SunriseCalculator
{
    public static final double normalizeMinutes(double minutes)
    {
        double dminutes = minutes;
        // Wraps into [0, 1440): -30 gives 1410 and 1500 gives 60.
        for(; dminutes < 0.0D; dminutes += 1440D) { }
        for(; dminutes >= 1440D; dminutes -= 1440D) { }
        return dminutes;
    }

    public static final double computeSunEventMinutes(boolean isSunrise, double das, double latitude, double longitude)
    {
        // The first pass uses d = 0, so it evaluates the sun at das itself.
        double d = 0.0D;
        // The second pass refines the result using the time found by the first
        for(int i = 0; i < 2; i++)
        {
            double daysUTC = das + d / 1440D;

            // Centuries from J2000 where J2000 is 2000-01-01T12:00:00
            double centuries = (daysUTC - 2451545D) / 36525D;
            double soe = meanObliquity(centuries);
            double soa = meanSolarLongitude(centuries);
            double soc = (0.016708634D - centuries * (4.2037E-05D + 1.267E-07D * centuries));
            double mna = meanSolarAnomaly(centuries);

            // Equation of time, in minutes
            double y = Math.tan(toRadians(soe) / 2D) * Math.tan(toRadians(soe) / 2.0D);
            // The bracket yields radians; toDegrees times 4 then gives minutes, since the sun
            // moves one degree every four minutes.
            double eot = toDegrees(
                    Math.sin(2.0D * toRadians(soa))
                            * y

                            - 2.0D
                            * soc
                            * Math.sin(toRadians(mna))

                            + Math.sin(toRadians(mna))
                            * (4.0D * soc * y)
                            * Math.cos(2.0D * toRadians(soa))

                            - y
                            * (0.5D * y)
                            * Math.sin(4.0D * toRadians(soa))

                            - 1.25D
                            * soc
                            * soc
                            * Math.sin(2.0D * toRadians(mna))) * 4D;

            // Apparent longitude of the sun
            double soe2 = meanObliquity(centuries);
            double soa2 = meanSolarLongitude(centuries);
            double mna2 = meanSolarAnomaly(centuries);
            double soc2 = toRadians(mna2);

            // Adds the equation of center to the mean longitude, then subtracts the two small
            // corrections in the last lines to get the apparent longitude.
            double soa3 = soa2
                    + ((Math.sin(soc2) * (1.914602D - centuries * (0.004817D + 1.4E-05D * centuries)))
                    + (Math.sin(soc2 + soc2) * (0.019993D - 0.000101D * centuries))
                    + (Math.sin(soc2 + (soc2 + soc2)) * 0.000289D))

                    - 0.00569D

                    - (0.00478D * Math.sin(toRadians((125.04D - 1934.136D * centuries))));

            double soe3 = soe2;

            double rad = soa3;
            // Compute the sin of declination
            double sd = Math.sin(toRadians(soe3)) * Math.sin(toRadians(rad));
            double so = toDegrees(Math.asin(sd));

            // Hour angle of the sun at 90.833 degrees from the zenith
            double latitudeRad = toRadians(latitude);
            double declinationRad = toRadians(so);
            // Derived from the zenith, latitude and declination; 90.833 rather than 90 allows for
            // refraction and the sun's radius.
            double cosH = Math.cos(toRadians(90.833D)) / (Math.cos(latitudeRad) * Math.cos(declinationRad))
                    - Math.tan(declinationRad) * Math.tan(latitudeRad);

            double H;
            // acos needs an input within ±1; beyond ±0.999 H is set infinite instead, and the loop
            // stops once d is computed.
            if (cosH < -0.999D) {
                H = Double.POSITIVE_INFINITY;
            } else if (cosH > 0.999D) {
                H = Double.NEGATIVE_INFINITY;
            } else {
                H = Math.acos(cosH);
            }
            // Negating also flips any infinity, so cosH below -0.999 gives -∞ for sunrise and +∞
            // for sunset.
            if (!isSunrise) {
                H = -H;
            }

            // At longitude 0 with eot 0 and H of 90 degrees, d is 720 - 360 = 360 for sunrise and
            // 720 + 360 = 1080 for sunset.
            d = 720D - (toDegrees(H) + longitude) * 4D - eot;
            if (d == Double.POSITIVE_INFINITY) {
                d = Double.POSITIVE_INFINITY;
                break;
            }
            if (d == Double.NEGATIVE_INFINITY) {
                d = Double.NEGATIVE_INFINITY;
                break;
            }
        }
        return d;
    }

    private static final double toDegrees(double rad)  { return 180D * rad / 3.141592653589793D; }
    private static final double toRadians(double deg)  { return 3.141592653589793D * deg / 180.0D; }
    private static final double meanSolarLongitude(double centuries)
    {
        double a = 280.46646D;
        double b = 36000.76983D;
        double c = 0.0003032D;
        // Initialization
        double soa = a + ((b + c * centuries) * centuries);

        // Normalizing
        while (soa > 360.0D) {
            soa -= 360.0D;
        }

        while (soa < 0.0D) {
            soa += 360.0D;
        }
        return soa;
    }

    private static final double meanSolarAnomaly(double centuries)
    {
        // Not wrapped, since it only feeds toRadians and sin.
        return 357.52911D + ((35999.05029D - 0.0001537D * centuries) * centuries);
    }

    private static final double meanObliquity(double centuries)
    {
        return ((21.448D - (46.815D + (0.00059D - 0.001813D * centuries) * centuries) * centuries) / 60D + 26D) / 60D + 23D + (Math.cos(toRadians(125.04D - 1934.136D * centuries)) * 0.00256D);
    }
}
