package solver;

/**
 * The solver's variables, indexed by id.
 */
public class VariableStore {
    public SolverVariable[] variables;

    public VariableStore(SolverVariable[] variables) {
        this.variables = variables;
    }
}
