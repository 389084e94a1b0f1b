package solver;

/**
 * A row of the solver: the variable it defines and the weighted variables it holds.
 */
public class VariableRow {
    public SolverVariable variable;
    public RowVariables variables;

    /**
     * The weighted variables of a row.
     */
    public interface RowVariables {
        int getSize();

        SolverVariable variableAt(int index);

        float valueAt(int index);

        float getValue(SolverVariable variable);

        boolean containsVariable(SolverVariable variable);

        void putVariable(SolverVariable variable, float value);

        void addVariable(SolverVariable variable, float value, boolean updateRow);

        float removeVariable(SolverVariable variable, boolean updateRow);

        float addRow(VariableRow row, boolean updateRow);

        void divideAll(float value);

        void invert();

        void clear();
    }
}
