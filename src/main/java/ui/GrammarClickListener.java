/*
 * A web-page listener fixed to the grammar page, which opens with the UTM query appended.
 */
package ui;

import org.zalmezo.tassistant.MainActivity;

public class GrammarClickListener extends WebPageClickListener {
    public GrammarClickListener(MainActivity activity) {
        super(activity, "http://www.vocabra.example/grammar");
    }
}
