/*
 * Tests SparseLinearRow, which holds weights keyed by SolverVariable in slot arrays and iterates
 * them in ascending id order. It reuses freed slots, grows past eight entries and drops entries
 * whose weight is near zero. It also keeps each variable's usageCount and rows list in step with
 * its entries. rowOf() links a new VariableRow and its values both ways, over twenty variables
 * whose ids equal their array index.
 */
package solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SparseLinearRowTest {
    final SolverVariable[] variables = new SolverVariable[20];
    final VariableStore store = new VariableStore(variables);

    {
        for (int i = 0; i < variables.length; i++) {
            variables[i] = new SolverVariable(i);
        }
    }

    SparseLinearRow rowOf(SolverVariable variable) {
        VariableRow row = new VariableRow();
        row.variable = variable;
        SparseLinearRow values = new SparseLinearRow(row, store);
        row.variables = values;
        return values;
    }

    static String ids(SparseLinearRow values) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < values.getSize(); i++) {
            ids.append(values.variableAt(i).id).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void rowKeepsWeightsByVariableAndCountsItsUsers() {
        SparseLinearRow values = rowOf(variables[0]);
        // put sets a weight and add adds to it, so variable 5 ends at 2 + 1 = 3 yet is counted
        // once as a user of this row.
        values.putVariable(variables[5], 2f);
        values.addVariable(variables[3], 4f, true);
        values.addVariable(variables[5], 1f, true);
        assertEquals("3 5", ids(values));
        assertEquals(3f, values.getValue(variables[5]), 0f);
        // Position 0 holds variable 3, the lowest id; positions at or past getSize() give 0 and
        // null.
        assertEquals(4f, values.valueAt(0), 0f);
        assertEquals(0f, values.valueAt(2), 0f);
        assertNull(values.variableAt(2));
        assertTrue(values.containsVariable(variables[3]));
        assertEquals(1, variables[5].usageCount);
        assertTrue(variables[5].rows.contains(values.row));

        // 3 / 2 = 1.5, negated to -1.5. Removing the entry returns that weight and unregisters the
        // row from variable 5.
        values.divideAll(2f);
        values.invert();
        assertEquals(-1.5f, values.getValue(variables[5]), 0f);
        assertEquals(-1.5f, values.removeVariable(variables[5], true), 0f);
        assertFalse(values.containsVariable(variables[5]));
        assertEquals(0, variables[5].usageCount);
        assertFalse(variables[5].rows.contains(values.row));

        // Putting a zero weight removes the entry, and clear() unregisters the row from each
        // variable it held.
        values.putVariable(variables[3], 0f);
        assertEquals(0, values.getSize());
        values.putVariable(variables[7], 1f);
        values.clear();
        assertEquals(0, values.getSize());
        assertFalse(variables[7].rows.contains(values.row));
    }

    @Test
    public void entriesStaySortedGrowPastEightAndReuseFreedSlots() {
        SparseLinearRow values = rowOf(variables[19]);
        for (int id = 7; id >= 0; id--) {
            values.putVariable(variables[id], id + 1f);
        }
        // Ids 7 down to 0 fill all eight slots.
        assertEquals(8, values.capacity);
        int freed = values.tail;
        for (int slot = 0; slot < 8; slot++) {
            if (values.variableIds[slot] == 4) {
                freed = slot;
            }
        }
        values.removeVariable(variables[4], true);
        // Id 12 lands in the slot freed by id 4, so the capacity stays 8.
        values.addVariable(variables[12], 13f, true);
        assertEquals(12, values.variableIds[freed]);
        assertEquals(8, values.capacity);

        // Id 10 is the ninth entry and forces growth to 16; the weights and id order survive it.
        values.putVariable(variables[10], 11f);
        values.addVariable(variables[9], 10f, true);
        assertEquals(16, values.capacity);
        assertEquals("0 1 2 3 5 6 7 9 10 12", ids(values));
        for (int i = 0; i < values.getSize(); i++) {
            assertEquals(values.variableAt(i).id + 1f, values.valueAt(i), 0f);
        }
    }

    @Test
    public void tinyChangesAreIgnoredAndNearZeroSumsDropTheEntry() {
        SparseLinearRow values = rowOf(variables[0]);
        // A change of 0.0005 is below the cutoff, so no entry is made. Later, 0.5 - 0.4995 leaves
        // 0.0005, which drops the entry and its usage.
        values.addVariable(variables[1], 0.0005f, true);
        assertEquals(0, values.getSize());
        values.addVariable(variables[1], 0.5f, true);
        values.addVariable(variables[1], -0.4995f, true);
        assertFalse(values.containsVariable(variables[1]));
        assertEquals(0, variables[1].usageCount);
        assertFalse(variables[1].rows.contains(values.row));
    }

    @Test
    public void addRowSubstitutesTheRowsVariableByItsScaledTerms() {
        // values is 2·v1 + v2, and xRow, whose variable is v1, holds 3·v2 - v3. Substituting gives
        // 2·(3·v2 - v3) + v2 = 7·v2 - 2·v3, and addRow returns the factor 2. v2 now appears in
        // both rows, so its usage count is 2.
        SparseLinearRow values = rowOf(variables[0]);
        values.putVariable(variables[1], 2f);
        values.putVariable(variables[2], 1f);
        SparseLinearRow xRow = rowOf(variables[1]);
        xRow.putVariable(variables[2], 3f);
        xRow.putVariable(variables[3], -1f);

        assertEquals(2f, values.addRow(xRow.row, true), 0f);
        assertFalse(values.containsVariable(variables[1]));
        assertEquals(7f, values.getValue(variables[2]), 0f);
        assertEquals(-2f, values.getValue(variables[3]), 0f);
        assertEquals(2, variables[2].usageCount);
    }
}
