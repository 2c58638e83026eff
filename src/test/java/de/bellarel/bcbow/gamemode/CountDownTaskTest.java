package de.bellarel.bcbow.gamemode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The time text of the countdowns: minutes, then seconds in two digits. */
public class CountDownTaskTest {

    @Test
    public void minutesAndTwoDigitSeconds() {
        assertEquals("0:05", CountDownTask.convertToString(5));
        assertEquals("0:30", CountDownTask.convertToString(30));
        assertEquals("1:00", CountDownTask.convertToString(60));
        // 75 seconds is 1 minute and 15 seconds.
        assertEquals("1:15", CountDownTask.convertToString(75));
        // Minutes are not padded: 600 gives 10:00.
        assertEquals("10:00", CountDownTask.convertToString(600));
    }
}
