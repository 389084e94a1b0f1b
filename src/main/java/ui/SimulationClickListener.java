/*
 * A web-page listener fixed to the simulation page, which opens with the UTM query appended.
 */
package ui;

import org.zalmezo.tassistant.MainActivity;

public class SimulationClickListener extends WebPageClickListener {
    public SimulationClickListener(MainActivity activity) {
        super(activity, "http://www.vocabra.example/simulation");
    }
}
