/*
 * Checks CalendarData's month grids, month navigation, leap years, weekday numbers and time zone
 * text under Robolectric. A grid is read as rows of strings: row 0 is the title "Month - Year"
 * with a trailing * in leap years, row 1 the weekday names from Monday, and rows 2 onward the days
 * in seven columns, with blanks before the 1st and after the last day. navigateMonth steps from
 * the month that buildCurrentGrid last built on the same instance.
 */
package com.quavirex.asymmetrylite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.Year;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarDataTest {

    private final CalendarData calendar = new CalendarData(RuntimeEnvironment.getApplication());

    /**
     * Builds the expected title with java.time, so the grid's title is checked against the
     * standard library rather than against CalendarData itself.
     */
    private static String title(LocalDate month) {
        return month.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " - " + month.getYear()
                + (Year.isLeap(month.getYear()) ? "*" : "");
    }

    @Test
    public void februaryGridsFollowTheirOwnYear() {
        // The month argument counts from zero, so 1 is February. February 2024 starts on a
        // Thursday, so row 2 begins with three blanks, 29 lands in row 6 under Thursday and row 7
        // is all blank.
        String[][] leap = calendar.buildMonthGrid(1, 2024);
        assertEquals("February - 2024*", leap[0][0]);
        assertArrayEquals(new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"}, leap[1]);
        assertArrayEquals(new String[]{"", "", "", "1", "2", "3", "4"}, leap[2]);
        assertArrayEquals(new String[]{"26", "27", "28", "29", "", "", ""}, leap[6]);
        assertArrayEquals(new String[]{"", "", "", "", "", "", ""}, leap[7]);

        String[][] common = calendar.buildMonthGrid(1, 2023);
        assertEquals("February - 2023", common[0][0]);
        assertArrayEquals(new String[]{"", "", "1", "2", "3", "4", "5"}, common[2]);
        assertArrayEquals(new String[]{"27", "28", "", "", "", "", ""}, common[6]);
    }

    @Test
    public void currentGridAndNavigationAcrossYearEnds() {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        String[][] grid = calendar.buildCurrentGrid();
        assertEquals(title(first), grid[0][0]);
        // Monday is 1 in java.time, so start is the column of the 1st. last is the cell index of
        // the final day: with start 3 and 30 days it is 32, which is row 2 plus 4 and column 4,
        // and the cell after it must be blank.
        int start = first.getDayOfWeek().getValue() - 1;
        assertEquals("1", grid[2][start]);
        int last = start + first.lengthOfMonth() - 1;
        assertEquals(String.valueOf(first.lengthOfMonth()), grid[2 + last / 7][last % 7]);
        assertEquals("", grid[2 + (last + 1) / 7][(last + 1) % 7]);

        // Twelve steps forward and then twenty-four back cross two year ends and must land one
        // year before the starting month.
        for (int i = 0; i < 12; i++) {
            grid = calendar.navigateMonth(1);
        }
        assertEquals(title(first.plusYears(1)), grid[0][0]);
        for (int i = 0; i < 24; i++) {
            grid = calendar.navigateMonth(-1);
        }
        assertEquals(title(first.minusYears(1)), grid[0][0]);
    }

    @Test
    public void leapYearsAndWeekdays() {
        assertTrue(CalendarData.isLeapYear(2000));
        assertTrue(CalendarData.isLeapYear(2024));
        assertFalse(CalendarData.isLeapYear(1900));
        assertFalse(CalendarData.isLeapYear(2023));
        // weekdayIndex takes the day, the month counted from zero and the year, and counts Monday
        // as 1: 1 January 2024 gives 1, 29 February 2024 gives 4 and 7 January 2024 gives 7.
        assertEquals(1, calendar.weekdayIndex(1, 0, 2024));
        assertEquals(4, calendar.weekdayIndex(29, 1, 2024));
        assertEquals(7, calendar.weekdayIndex(7, 0, 2024));
    }

    @Test
    public void timeZoneInfoGivesTheZonesTimeAndTheLocalOffset() {
        TimeZone saved = TimeZone.getDefault();
        // The default zone is switched to one fixed at +05:30 so the local offset is known;
        // finally restores the old default so later tests keep it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            DateTimeFormatter format = DateTimeFormatter.ofPattern("HH mm EEE d", Locale.getDefault());
            // The zone's time is formatted just before and just after the call, so the check holds
            // even if a minute boundary passes during it.
            String before = ZonedDateTime.now(ZoneId.of("GMT+05:45")).format(format);
            String[] info = new CalendarData(RuntimeEnvironment.getApplication()).getTimeZoneInfo("22");
            String after = ZonedDateTime.now(ZoneId.of("GMT+05:45")).format(format);

            // The first four entries are hour, minute, weekday and day of the chosen zone; entry 4
            // is the offset of the default zone.
            String time = info[0] + " " + info[1] + " " + info[2] + " " + info[3];
            assertTrue(time, time.equals(before) || time.equals(after));
            assertEquals("+05:30", info[4]);
            assertEquals("GMT +05:45", calendar.formatTimeZone("22"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
