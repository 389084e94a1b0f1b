/*
 * Holds the weighted variables of one solver row as a singly linked list spread over three
 * parallel arrays, ordered by ascending variable id. head names the first slot and nextIndex
 * chains the slots. tail and full track slot allocation: before the arrays have filled once, new
 * entries take the next unused slot, and afterwards they reuse freed ones. Inserts raise the
 * variable's usageCount and register the row with the variable through addToRow. Lookups by
 * position or by variable walk the list from head, so their cost grows with size.
 */
package solver;

import java.util.Arrays;

public class SparseLinearRow implements VariableRow.RowVariables {
    /**
     * Number of live entries; every walk stops after this many steps.
     */
    public int size = 0;
    /**
     * Mirrors the array length, starting at 8 and doubling on each growth.
     */
    public int capacity = 8;
    public final VariableRow row;
    public final VariableStore store;
    /**
     * removeVariable marks a freed slot with id -1 so the slot can be found for reuse.
     */
    public int[] variableIds = new int[capacity];
    /**
     * The link to the next slot in id order; -1 ends the list.
     */
    public int[] nextIndex = new int[capacity];
    public float[] weights = new float[capacity];
    /**
     * -1 means the row is empty.
     */
    public int head = -1;
    /**
     * Before full is set, this is the highest slot handed out. Afterwards it points at a slot to
     * try to reuse.
     */
    public int tail = -1;
    /**
     * Set once every slot has been used, so new entries then look for freed slots instead of
     * advancing tail.
     */
    public boolean full = false;

    public SparseLinearRow(VariableRow row, VariableStore store) {
        this.row = row;
        this.store = store;
    }

    @Override
    public float valueAt(int index) {
        int current = head;
        int i = 0;
        while (current != -1 && i < size) {
            if (i++ != index) {
                current = nextIndex[current];
                continue;
            }
            return weights[current];
        }
        return 0.0f;
    }

    // Replaces the row's variable with the row's terms, scaled by its weight here
    @Override
    public float addRow(VariableRow variableRow, boolean updateRow) {
        // Example: this row holds 2·x and variableRow defines x as 3·y − z. The result removes x,
        // adds 6·y and −2·z onto any existing y and z weights, and returns 2. If x is absent,
        // value is 0, so addVariable ignores every term.
        float value = getValue(variableRow.variable);
        removeVariable(variableRow.variable, updateRow);
        VariableRow.RowVariables rowVariables = variableRow.variables;
        int count = rowVariables.getSize();
        for (int i = 0; i < count; i++) {
            SolverVariable solverVariable = rowVariables.variableAt(i);
            addVariable(solverVariable, rowVariables.getValue(solverVariable) * value, updateRow);
        }
        return value;
    }

    @Override
    public final float removeVariable(SolverVariable solverVariable, boolean updateRow) {
        // Unlinks the matching slot and returns its weight, or returns 0 when the variable is
        // absent. usageCount always drops, but removeFromRow runs only when updateRow is true.
        int current = head;
        if (current == -1) {
            return 0.0f;
        }
        int count = 0;
        int previous = -1;
        while (current != -1 && count < size) {
            if (variableIds[current] == solverVariable.id) {
                if (current == head) {
                    head = nextIndex[current];
                } else {
                    nextIndex[previous] = nextIndex[current];
                }
                if (updateRow) {
                    solverVariable.removeFromRow(row);
                }
                solverVariable.usageCount--;
                --size;
                variableIds[current] = -1;
                // Once the arrays are full, the freed slot becomes the next place putVariable or
                // addVariable tries.
                if (full) {
                    tail = current;
                }
                return weights[current];
            }
            previous = current;
            current = nextIndex[current];
            ++count;
        }
        return 0.0f;
    }

    @Override
    public final void clear() {
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            // Every live variable drops this row. Resetting tail to -1 and full to false then
            // makes new entries fill slots from 0 again, whatever the arrays still hold.
            SolverVariable solverVariable = store.variables[variableIds[current]];
            if (solverVariable != null) {
                solverVariable.removeFromRow(row);
            }
            current = nextIndex[current];
            ++count;
        }
        head = -1;
        tail = -1;
        full = false;
        size = 0;
    }

    @Override
    public SolverVariable variableAt(int index) {
        // Returns null when index is at or beyond size; store.variables is indexed by variable id.
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            if (count++ != index) {
                current = nextIndex[current];
                continue;
            }
            return store.variables[variableIds[current]];
        }
        return null;
    }

    @Override
    public final float getValue(SolverVariable solverVariable) {
        // An absent variable reads as 0, the same as a zero weight.
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            if (variableIds[current] == solverVariable.id) {
                return weights[current];
            }
            current = nextIndex[current];
            ++count;
        }
        return 0.0f;
    }

    @Override
    public final void putVariable(SolverVariable solverVariable, float value) {
        // Sets the weight instead of adding to it, and a zero weight removes the variable and
        // detaches it from this row.
        if (value == 0.0f) {
            removeVariable(solverVariable, true);
            return;
        }
        int current = head;
        // An empty list always takes slot 0 as its head.
        if (current == -1) {
            head = 0;
            weights[0] = value;
            variableIds[0] = solverVariable.id;
            nextIndex[0] = -1;
            solverVariable.usageCount++;
            solverVariable.addToRow(row);
            ++size;
            if (!full) {
                tail = tail + 1;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = -1 + variableIds.length;
                }
            }
            return;
        }
        int count = 0;
        int previous = -1;
        while (current != -1 && count < size) {
            if (variableIds[current] == solverVariable.id) {
                weights[current] = value;
                return;
            }
            // Because the list ascends by id, previous ends as the last slot with a smaller id,
            // which is the new entry's predecessor. -1 means the entry becomes the new head.
            if (variableIds[current] < solverVariable.id) {
                previous = current;
            }
            current = nextIndex[current];
            ++count;
        }
        // Pick a free slot, growing the arrays when none is left
        int slot = 1 + tail;
        if (full) {
            if (variableIds[tail] == -1) {
                slot = tail;
            } else {
                slot = variableIds.length;
            }
        }
        // Even when tail gives no usable slot, a scan can still find any slot marked -1 while live
        // entries number fewer than the slots.
        if (slot >= variableIds.length && size < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    slot = i;
                    break;
                }
            }
        }
        // Growth doubles the arrays and keeps every existing slot and link in place. The new entry
        // takes the first new slot, and later ones follow through tail.
        if (slot >= variableIds.length) {
            slot = variableIds.length;
            capacity *= 2;
            full = false;
            tail = slot - 1;
            weights = Arrays.copyOf(weights, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndex = Arrays.copyOf(nextIndex, capacity);
        }
        variableIds[slot] = solverVariable.id;
        weights[slot] = value;
        if (previous != -1) {
            nextIndex[slot] = nextIndex[previous];
            nextIndex[previous] = slot;
        } else {
            nextIndex[slot] = head;
            head = slot;
        }
        solverVariable.usageCount++;
        solverVariable.addToRow(row);
        ++size;
        if (!full) {
            ++tail;
        }
        // One live entry per slot also sets full, even when tail has not reached the end.
        if (size >= variableIds.length) {
            full = true;
        }
        // Once tail runs past the last slot, full is set and tail is pinned to the last slot.
        if (tail < variableIds.length) return;
        full = true;
        tail = -1 + variableIds.length;
    }

    @Override
    public boolean containsVariable(SolverVariable solverVariable) {
        int current = head;
        if (current == -1) {
            return false;
        }
        int count = 0;
        while (current != -1 && count < size) {
            if (variableIds[current] == solverVariable.id) {
                return true;
            }
            current = nextIndex[current];
            ++count;
        }
        return false;
    }

    @Override
    public void divideAll(float value) {
        // Float division never throws, so dividing by 0 leaves infinite or NaN weights.
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            weights[current] = weights[current] / value;
            current = nextIndex[current];
            ++count;
        }
    }

    @Override
    public void addVariable(SolverVariable solverVariable, float value, boolean updateRow) {
        // Adds value to any existing weight. |value| < 0.001 is ignored, and sums within ±0.001
        // snap to 0 and remove the entry. Example: 0.5 plus -0.4995 leaves 0.0005, so the entry is
        // removed.
        if (value > -0.001f && value < 0.001f) {
            return;
        }
        int current = head;
        // An empty list takes slot 0 the same way putVariable does.
        if (current == -1) {
            head = 0;
            weights[0] = value;
            variableIds[0] = solverVariable.id;
            nextIndex[0] = -1;
            solverVariable.usageCount++;
            solverVariable.addToRow(row);
            ++size;
            if (!full) {
                tail = tail + 1;
                if (tail >= variableIds.length) {
                    full = true;
                    tail = -1 + variableIds.length;
                }
            }
            return;
        }
        int count = 0;
        int previous = -1;
        while (current != -1 && count < size) {
            if (variableIds[current] == solverVariable.id) {
                // Adds onto the existing weight; a sum that snaps to 0 unlinks the entry, and
                // updateRow decides whether removeFromRow runs.
                float sum = weights[current] + value;
                if (sum > -0.001f && sum < 0.001f) {
                    sum = 0.0f;
                }
                weights[current] = sum;
                if (sum == 0.0f) {
                    if (current == head) {
                        head = nextIndex[current];
                    } else {
                        nextIndex[previous] = nextIndex[current];
                    }
                    if (updateRow) {
                        solverVariable.removeFromRow(row);
                    }
                    if (full) {
                        tail = current;
                    }
                    solverVariable.usageCount--;
                    --size;
                }
                return;
            }
            // Finds the predecessor in id order the same way putVariable does.
            if (variableIds[current] < solverVariable.id) {
                previous = current;
            }
            current = nextIndex[current];
            ++count;
        }
        // Pick a free slot, growing the arrays when none is left
        int slot = 1 + tail;
        if (full) {
            if (variableIds[tail] == -1) {
                slot = tail;
            } else {
                slot = variableIds.length;
            }
        }
        if (slot >= variableIds.length && size < variableIds.length) {
            for (int i = 0; i < variableIds.length; i++) {
                if (variableIds[i] == -1) {
                    slot = i;
                    break;
                }
            }
        }
        if (slot >= variableIds.length) {
            slot = variableIds.length;
            capacity *= 2;
            full = false;
            tail = slot - 1;
            weights = Arrays.copyOf(weights, capacity);
            variableIds = Arrays.copyOf(variableIds, capacity);
            nextIndex = Arrays.copyOf(nextIndex, capacity);
        }
        variableIds[slot] = solverVariable.id;
        weights[slot] = value;
        if (previous != -1) {
            nextIndex[slot] = nextIndex[previous];
            nextIndex[previous] = slot;
        } else {
            nextIndex[slot] = head;
            head = slot;
        }
        solverVariable.usageCount++;
        solverVariable.addToRow(row);
        ++size;
        if (!full) {
            ++tail;
        }
        if (tail < variableIds.length) return;
        full = true;
        tail = -1 + variableIds.length;
    }

    @Override
    public void invert() {
        // Negates every weight; for example, 2x − y becomes −2x + y.
        int current = head;
        int count = 0;
        while (current != -1 && count < size) {
            weights[current] = weights[current] * -1.0f;
            current = nextIndex[current];
            ++count;
        }
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        // Lists entries in id order, each as " -> weight : " followed by the variable's own string
        // form.
        int current = head;
        String string = "";
        int count = 0;
        while (current != -1 && count < size) {
            string = string + " -> " + weights[current] + " : "
                    + store.variables[variableIds[current]];
            current = nextIndex[current];
            ++count;
        }
        return string;
    }
}
