package com.quavirex.asymmetrylite;

import android.content.Context;
import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Builds month grids and time zone strings. The view and current month/year fields are static, so
 * every instance shares them, and constructing a new instance moves the view back to today.
 */
class CalendarData {

    // Calendar Fields

    private Calendar calendar;
    private static int viewYear;
    private static int currentYear;
    private static int viewMonth, currentMonth;
    private int[] daysInMonth = new int[12];
    private Context context;

    // Date Fields

    public static String[][] dayNames = new String[2][7];
    public static String[][] monthNames = new String[2][12];

    // Time Zone Fields

    public static String[] timeZoneIds = new String[32];

    public CalendarData(Context context) {

        this.context = context;
        calendar = Calendar.getInstance();

        Resources res = context.getResources();

        daysInMonth =
                new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        // Short and long day and month names from the app resources

        dayNames =
                new String[][]{{res.getString(R.string.date_mon), res.getString(R.string.date_tue), res.getString(R.string.date_wed), res.getString(R.string.date_thu), res.getString(R.string.date_fri), res.getString(R.string.date_sat), res.getString(R.string.date_sun)}, {res.getString(R.string.date_monday), res.getString(R.string.date_tuesday), res.getString(R.string.date_wednesday), res.getString(R.string.date_thursday), res.getString(R.string.date_friday), res.getString(R.string.date_saturday), res.getString(R.string.date_sunday)}};
        monthNames =
                new String[][]{{res.getString(R.string.date_jan), res.getString(R.string.date_feb), res.getString(R.string.date_mar), res.getString(R.string.date_apr), res.getString(R.string.date_may), res.getString(R.string.date_jun), res.getString(R.string.date_jul), res.getString(R.string.date_aug), res.getString(R.string.date_sep), res.getString(R.string.date_oct), res.getString(R.string.date_nov), res.getString(R.string.date_dec)}, {res.getString(R.string.date_january), res.getString(R.string.date_february), res.getString(R.string.date_march), res.getString(R.string.date_april), res.getString(R.string.date_mayy), res.getString(R.string.date_june), res.getString(R.string.date_july), res.getString(R.string.date_august), res.getString(R.string.date_september), res.getString(R.string.date_october), res.getString(R.string.date_november), res.getString(R.string.date_december)}};

        // Callers pass a position in this list as a decimal string. Duplicate offsets occupy
        // separate positions, so removing or inserting one shifts every later index. The
        // constructor replaces the declared size of 32.
        timeZoneIds = new String[]{

                "GMT-12:00", "GMT-11:00", "GMT-10:00", "GMT-09:00", "GMT-08:00",
                "GMT-07:00", "GMT-06:00", "GMT-05:00", "GMT-05:00", "GMT-04:00",
                "GMT-03:30", "GMT-02:00", "GMT-01:00", "GMT+00:00", "GMT+00:00",
                "GMT+01:00", "GMT+02:00", "GMT+03:00", "GMT+04:00", "GMT+05:00",
                "GMT+05:30", "GMT+05:30", "GMT+05:45",

                "GMT+06:00", "GMT+06:30", "GMT+07:00", "GMT+08:00", "GMT+09:00",
                "GMT+09:30", "GMT+09:30", "GMT+10:00", "GMT+10:00", "GMT+11:00",
                "GMT+12:00", "GMT+13:00"

        };

        // View and current month both start at today's month and year.

        viewYear = calendar.get(Calendar.YEAR);
        viewMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);

        // Adjust February for leap years.

        setFebruaryDays(isLeapYear(viewYear));

    }

    /** Leap Years are considered to adjust February days.*/

    private void setFebruaryDays(boolean isLeap) {
        if (isLeap == true) {
            daysInMonth[1] = 29;
        } else {
            daysInMonth[1] = 28;
        }
    }

    /** This method returns, for a given year as integer, if the year matches a leap year or not.*/

    public static boolean isLeapYear(int year) {

        // A leap year has a maximum day-of-year of 366, which passes the > 365 test. Other fields
        // keep today's values.
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.YEAR, year);

        return cal.getActualMaximum(Calendar.DAY_OF_YEAR) > 365;

    }

    /** Returns the Monday-based weekday index of the given date.
     *
     * @param day the numeric day number.
     * @param month the 0-11 based month Field (Calendar suitable numeric months, not human).
     * @param year the year.
     *
     * @return 1 (Monday) to 7 (Sunday), or 0 if the weekday is unknown.*/

    public int weekdayIndex(int day, int month, int year) {

        // Calendar resolves its fields lazily at the get below, so the final day, month and year
        // values decide the date.
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Converts Calendar's Sunday-first constants to 1 = Monday through 7 = Sunday.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {

            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
                return 7;
            default:
                return 0;

        }
    }

    /** Returns an array consisting of:
     *      index 0: selected zone time hour
     *      index 1: selected zone time minutes
     *      index 2: 3 letters shortened weekday (w3L)
     *      index 3: day of the month
     *      index 4: local zone time offset */

    public String[] getTimeZoneInfo(String gmtIndex) {

        // gmtIndex must parse to a valid position in timeZoneIds. Any exception is printed, and
        // slots not yet filled stay null.
        long now = System.currentTimeMillis();
        String[] timeInfo = new String[5];

        TimeZone local = TimeZone.getDefault();
        String localId = local.getID();

        int offset = local.getOffset(calendar.getTimeInMillis());

        String offsetTime = String.format("%02d:%02d", Math.abs(offset / (60 * 60 * 1000)),
                Math.abs(offset / (60 * 1000) % 60));
        String offs = (offset >= 0 ? "+" : "-") + offsetTime;

        // Actual zone info

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("z");
            sdf.setTimeZone(java.util.TimeZone.getDefault());
            String localTimezone = sdf.format(now);

            // Short zone names are replaced by a GMT offset: a fixed one for OESZ and EEST, the
            // local one for the others.

            if (localTimezone.length() < 9) {
                switch (localTimezone) {
                    case "OESZ":
                        localTimezone = "GMT+03:00";
                        break;
                    case "EEST":
                        localTimezone = "GMT+03:00";
                        break;
                    default:
                        localTimezone = "GMT" + offs;
                        break;
                }
            }

            // Pick the gmt part (zone)

            timeInfo[4] = localTimezone.substring(3, 9);

            // e.g. "14:05 Thu 30 GMT+03:00"

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm EEE dd z");
            formatter.setTimeZone(TimeZone.getTimeZone(timeZoneIds[Integer.parseInt(gmtIndex)]));

            String dateFormatted = formatter.format(now);

            // Depends on the "HH:mm" prefix, e.g. "14:05 Thu 07 ..." gives "14", "05", "Thu" and
            // then "7".
            timeInfo[0] = dateFormatted.substring(0, 2);
            timeInfo[1] = dateFormatted.substring(3, 5);

            String[] fields = dateFormatted.split(" ");

            timeInfo[2] = fields[1];
            timeInfo[3] = fields[2].substring(0, 1).equals("0") ? fields[2].substring(1, 2) : fields[2]; // Drop the leading zero

            sdf.setTimeZone(TimeZone.getDefault());

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return timeInfo;

    }

    /** Moves the view month backward or forward and builds its grid.
     *
     * @param direction -1 or +1 to move backward or forward in time.
     *
     * @return the grid of the new view month, as built by buildMonthGrid(). */

    public String[][] navigateMonth(int direction) {

        // December +1 wraps to January of the next year, and January -1 wraps to December of the
        // previous year. Any other direction rebuilds the view month unchanged.
        if (direction == 1) // Move ++
        {
            if (viewMonth >= 11) {
                viewMonth = 0;
                viewYear++;
            } else {
                viewMonth = viewMonth + 1;
            }
        } else if (direction == -1) { // Move --
            if (viewMonth == 0) {
                viewMonth = 11;
                viewYear--;
            } else {
                viewMonth = viewMonth - 1;
            }
        }

        return buildMonthGrid(viewMonth, viewYear);

    }

    /** Builds the grid for the given month and year.
     *
     * @param forMonth month view, 0-11.
     * @param forYear year view.
     *
     * @return an 8x7 matrix. Row 0 holds the month name and year, followed by "*" for a leap year;
     *         row 1 holds the short weekday names, Monday first; rows 2-7 hold the day numbers,
     *         with empty cells outside the month.*/

    public String[][] buildMonthGrid(int forMonth, int forYear) {

        String[][] matrixAux = new String[8][7]; // 8 rows x 7 columns
        String leapAux = isLeapYear(forYear) == true ? "*" : "";

        setFebruaryDays(isLeapYear(forYear));
        matrixAux[0][0] = monthNames[1][forMonth] + " - " + forYear + leapAux; // Month row (name : year)

        // Weekday names row
        for (int j = 0; j <= 6; j++) {
            matrixAux[1][j] = dayNames[0][j];
        }

        calendar.set(Calendar.YEAR, forYear);
        calendar.set(Calendar.MONTH, forMonth);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Converts to a 0-based column with Monday first, so a month starting on Wednesday begins
        // in column 2.
        int weekdayIndex = weekdayIndex(1, forMonth, forYear) - 1;

        // In the first row, cells before the start column stay empty while the counter is still 1.
        // Once day 1 is placed, the rest of that row fills in sequence.
        int daysCounter = 1; // Next day number to draw

        // Draw number cells
        for (int i = 2; i <= 7; i++) // Up to 6 calendar weeks
        {
            for (int j = 0; j <= 6; j++) // 7 week days
            {
                if (i == 2) { // First week

                    if (weekdayIndex == j) {
                        matrixAux[i][j] = "" + daysCounter; // The first day of the month
                    } else {
                        if (daysCounter <= 1) {
                            matrixAux[i][j] = ""; // Before day one
                            continue;
                        }
                        matrixAux[i][j] = "" + daysCounter;
                    }
                } else { // Following weeks

                    // Once the counter passes the month length it is set to 0, so every later cell
                    // also stays empty. For example, a 30-day month starting on Sunday puts day 30
                    // in row 7, column 0, and blanks the rest of that row.
                    if (daysCounter > daysInMonth[forMonth] || daysCounter == 0) {
                        matrixAux[i][j] = ""; // Past the end of the month
                        daysCounter = 0;
                        continue;
                    }
                    if (daysCounter == -1) {
                        continue;
                    }
                    matrixAux[i][j] = "" + daysCounter;
                }
                daysCounter++;
            }
        }

        return matrixAux;
    }

    /** Resets the view to the current month and year and builds its grid.
     *
     * @return the grid of the current month, laid out as in buildMonthGrid().*/

    public String[][] buildCurrentGrid()
    {
        // Resets the shared view month and year to the current ones, so navigateMonth continues
        // from here.
        calendar.set(Calendar.YEAR, currentYear);
        calendar.set(Calendar.MONTH, currentMonth);

        viewYear = calendar.get(Calendar.YEAR);
        viewMonth = calendar.get(Calendar.MONTH);

        String[][] matrixAux = new String[8][7]; // 8 rows x 7 columns
        String leapAux = isLeapYear(viewYear) == true ? "*" : "";

        setFebruaryDays(isLeapYear(viewYear));
        matrixAux[0][0] = monthNames[1][currentMonth] + " - " + getCalendarYear() + leapAux; // Month row (name : year)

        // Weekday names row
        for (int j = 0; j <= 6; j++) {
            matrixAux[1][j] = dayNames[0][j];
        }

        // Same fill rules as buildMonthGrid, applied to the current month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int month = currentMonth;
        int weekdayIndex = weekdayIndex(1, month, currentYear) - 1;

        int daysCounter = 1; // Next day number to draw

        // Draw number cells
        for (int i = 2; i <= 7; i++) // Up to 6 calendar weeks
        {
            for (int j = 0; j <= 6; j++) // 7 week days
            {
                if (i == 2) { // First week

                    if (weekdayIndex == j) {
                        matrixAux[i][j] = "" + daysCounter; // The first day of the month
                    } else {
                        if (daysCounter <= 1) {
                            matrixAux[i][j] = ""; // Before day one
                            continue;
                        }
                        matrixAux[i][j] = "" + daysCounter;
                    }
                } else { // Following weeks

                    if (daysCounter > daysInMonth[month] || daysCounter == 0) {
                        matrixAux[i][j] = ""; // Past the end of the month
                        daysCounter = 0;
                        continue;
                    }
                    if (daysCounter == -1) {
                        continue;
                    }
                    matrixAux[i][j] = "" + daysCounter;
                }
                daysCounter++;
            }
        }

        return matrixAux;
    }

    /** Standard Android calendar years*/

    public int getCalendarYear() {

        return calendar.get(Calendar.YEAR);
    }

    /** Formatted Time Zones Strings
     *
     * @param position index into timeZoneIds.
     *
     * @return the time zone id with a space after "GMT". */

    public String formatTimeZone(String position)
    {

        String actualTimezoneId = timeZoneIds[Integer.parseInt(position)];

        // Inserts a space after "GMT", e.g. "GMT+05:30" becomes "GMT +05:30". This relies on every
        // id being 9 characters.
        return actualTimezoneId.substring(0, 3) + " " + actualTimezoneId.substring(3, 9);
    }

    public String getTodayDay()
    {

        // Uses a fresh Calendar, so month navigation on the shared calendar field does not affect
        // the result.
        Calendar cal = Calendar.getInstance();

        return String.valueOf(cal.get(Calendar.DATE));
    }
}
