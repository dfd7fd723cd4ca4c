/*
 * Checks that objectEquals treats null as empty and compares decimals after display formatting,
 * and that formatForDisplay handles decimals, integers, timestamps and null.
 */
package dn;

import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ObjectEqualsOptimizedTest {

    @Test
    public void storedAndSubmittedValuesCompareInTheirDisplayForm() {
        assertTrue(ObjectEqualsOptimized.objectEquals(null, ""));
        assertTrue(ObjectEqualsOptimized.objectEquals(new BigDecimal("10.00"), "10"));
        // 10.50 displays as 10.5, not 10.05, so the digits must still match after the zeros are
        // stripped.
        assertFalse(ObjectEqualsOptimized.objectEquals(new BigDecimal("10.50"), "10.05"));
        // null becomes "", which differs from "0".
        assertFalse(ObjectEqualsOptimized.objectEquals(null, "0"));
    }

    @Test
    public void displayFormDropsTrailingZerosOfDecimalsAndTheFractionOfTimestamps() {
        assertEquals("12.5", ObjectEqualsOptimized.formatForDisplay("12.50"));
        assertEquals("10", ObjectEqualsOptimized.formatForDisplay("10.00"));
        // Without a decimal point the value is left as it is.
        assertEquals("100", ObjectEqualsOptimized.formatForDisplay("100"));
        assertEquals("2024-05-01 10:00:00", ObjectEqualsOptimized.formatForDisplay("2024-05-01 10:00:00.0"));
        // A null input comes back as null, not as empty text.
        assertNull(ObjectEqualsOptimized.formatForDisplay(null));
    }
}
