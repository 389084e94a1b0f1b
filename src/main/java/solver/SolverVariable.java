package solver;

import java.util.ArrayList;
import java.util.List;

/**
 * A solver variable: its id, how many rows hold it, and those rows.
 */
public class SolverVariable {
    public final int id;
    public int usageCount = 0;
    public final List<VariableRow> rows = new ArrayList<>();

    public SolverVariable(int id) {
        this.id = id;
    }

    public final void addToRow(VariableRow row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    public final void removeFromRow(VariableRow row) {
        rows.remove(row);
    }
}
