/*
 * Opens the fixed translator page, through the inherited click handling, when clicked.
 */
package ui;

import org.zalmezo.tassistant.MainActivity;

public class TranslatorClickListener extends WebPageClickListener {
    public TranslatorClickListener(MainActivity activity) {
        super(activity, "http://www.vocabra.example/translator");
    }
}
