/*
 * Checks that Status.SUCCESS is ok with no message, while Status.error() gives a status that is
 * not ok and returns the message it was given.
 */
package status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StatusTest {
    @Test
    public void successIsOkAndErrorsCarryTheirMessage() {
        assertTrue(Status.SUCCESS.ok);
        assertNull(Status.SUCCESS.getMessage());
        Status error = Status.error("disk full");
        assertFalse(error.ok);
        assertEquals("disk full", error.getMessage());
    }
}
