package com.weather.lunar;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Derives the Julian day from the calendar's fields, then the sun and moon longitudes. All of this
 * runs once, in the constructor.
 */
public final class MoonPhaseCalculator {
    
    private Context context;

    private Calendar calendar;
    private double julianDay;
    private double moonAgeDays;
    private double  illumination;

    private TimeZone timeZone;

    public MoonPhaseCalculator(Context ctx, Calendar calendar) {
        this.context = ctx;
        this.calendar = calendar;
        this.timeZone = TimeZone.getDefault();
        calculatePhase();
    }

    private void calculatePhase() {

        long year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        // January and February count as months 13 and 14 of the previous year. This puts any leap
        // day at the end of the computed year, so February 2024 becomes month 14 of 2023.
        int monthPlus = month + 1;
        long julianYear = year;
        if (monthPlus <= 2) {
            monthPlus += 12;
            julianYear--;
        }

        int a = 0;
        // Gregorian correction from the calendar reform on; Calendar months are zero-based
        if (year >= gregorianReformDate[0] &&
                (year != gregorianReformDate[0]
                        || (month >= gregorianReformDate[1] - 1
                                && (month != gregorianReformDate[1] - 1 || day >= gregorianReformDate[2]))))
        {
            // Gregorian correction. For julianYear 2023: a = 20, then 2 - 20 + 5 = -13.
            a = (int) (julianYear / 100);
            a = 2 - a + a / 4;
        }

        // The -1524.5 makes the day start at midnight, and the time adds its fraction of a day, so
        // 12:00:00 adds 0.5. Fields are read in the calendar's own time zone.
        julianDay = (long)(365.25 * (julianYear + 4716))
                + (int)(30.6001 * (monthPlus + 1)) + day + a + (-1524.5)
                + (seconds + 60L * (minutes + hours * 60L))
                / 86400.0;

        // Days elapsed since JD 2444238.5, the epoch the orbital constants below refer to.
        double d = julianDay - 2444238.5;

//      compute the sun's mean anomaly
        double N = norm(norm(0.9856473320990837 * d) + 278.83354 - 282.596403);
//                              E = sun's eccentric anomaly
        double E = solveKepler(N);
        // sqrt((1 + e) / (1 - e)) for e = 0.016718
        double SlonR = Math.sqrt(1.0340044870138985) * Math.tan(E / 2);

        // arctan returns -pi/2..pi/2, so the doubled angle spans -180..180 degrees before norm wraps
        // it to 0..360.
        double S = norm(2. * (180. / Math.PI) * arctan(SlonR) + 282.596403);//  sun lon

//                               compute moon's longitude
        double m = norm(13.1763966 * d + 64.975464);  //    moon's mean longitude
        double M = norm(m - 0.1114041 * d - 349.383063);//     Moon's Mean Anomaly
        double Ev = 1.2739 * SIN(2 * (m - S) - M);//            evection in longitude

        double Ae = 0.1858 * SIN(N);            //           annual equation
        double A3 = 0.37 * SIN(N);
        double Mi = M + Ev - Ae - A3;//            corrected mean anomaly of the moon
        double Ec = 6.2886 * SIN(Mi);          // equation of the center
        double A4 = 0.214 * SIN(2 * Mi);

        double lP = m + Ev + Ec - Ae + A4;  // corrected longitude of the moon
        double V = 0.6583 * SIN(2 * (lP - S));      // variation
        double lPP = lP + V;                      // true longitude of the moon

        double D = lPP - S;                         //moon sun elongation
        // D = 0 gives 0, D = 90 gives 50 and D = 180 gives 100.
        double moon = 50. * (1. - COS(D));        //phase(0 to 100)
        double cosi;
        // Past 180 degrees the sign turns negative, marking a waning moon.
        if (0 < norm(D) - 180.) {
            cosi = -moon;
        } else {
            cosi = +moon;
        }

        double totalDays = 29.53058868;
        // Age scales with elongation, so D = 180 gives 14.77 days.
        moonAgeDays = totalDays * (norm(D) / 360.);
        illumination = cosi;
    }

    private static double norm(double x) { // Make angle reduction of angle expressed in degrees

        // Uses floor, so negatives wrap too: -30 gives 330.
        return x - 360. * Math.floor(x / 360.);
    }

    private static double solveKepler(double meanAnomaly) { // Solve Kepler's equation; mean anomaly in degrees, result in radians

        double e = .016718;
        double M = Math.PI / 180. * meanAnomaly;
        double E = M;
        double D0 = 0;

        do {
            // The residual of the estimate before the update is what ends the loop.
            D0 = E - e * Math.sin(E) - M;
            E = E - (E - e * Math.sin(E) - M) / (1 - e * Math.cos(E));

        } while (Math.abs(D0) - 0.000001 > 0);

        return E;
    }

    private static double arctan(double tangent) { // Arctangent in radians, result between -pi/2 and pi/2
        double arctg, z, x;

        int k1, k2, sectors;
        k1 = 0;
        k2 = 0;
        sectors = 0;
        x = tangent;
        if (x < 0) {
            k1 = 1;
            x = -x;
        }
        // atan(x) = pi/2 - atan(1/x) keeps the reduced argument within 0..1.
        if (x > 1) {
            k2 = 1;
            x = 1 / x;
        }

        // reduce the argument by steps of 30 degrees
        for (; x > 0.2617993877991494; x = (x * 1.7320508075688772 - 1) * (1 / (x + 1.7320508075688772))) {
            // Each pass uses atan(x) = pi/6 + atan((x*sqrt3 - 1)/(x + sqrt3)). The count is added
            // back below.
            sectors++;
        }
        z = x * x;
        arctg = x * (.55913709 / (1.4087812 + z) + .60310579 -
                .05160454 * z);
        for (; sectors > 0; sectors--) {
            arctg = arctg + 0.5235987755982988;
        }
        if (k2 != 0) {
            arctg = 1.5707963267948966 - arctg;
        }
        if (k1 != 0) {
            arctg = -arctg;
        }
        return (arctg);
    }

    private static double SIN(double x) {
        return Math.sin((Math.PI / 180.) * x);
    }

    private static double COS(double x) {
        return Math.cos((Math.PI / 180.) * x);
    }

    public final Double getMoonAge() {
        return moonAgeDays;
    }

    public final double getIllumination() {
        // Drops the waxing or waning sign and leaves 0..100.
        return Math.abs(illumination);
    }

    /**
     * Days before the first of each month in a common year. March is 31 + 28 = 59.
     */
    public static final int[] cumulativeMonthDays = { 0, 31, 59, 90, 120,
            151, 181, 212, 243, 273, 304, 334 };

    /**
     * Year, one-based month and day. calculatePhase reads only the first three entries.
     */
    public static final int[] gregorianReformDate = { 1582, 10, 5, 14 };
}
