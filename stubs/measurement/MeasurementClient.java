package measurement;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the client of the analytics measurement service, which can't be had here. It is
 * one shared client that holds its data-collection switch, starting from the options'
 * dataCollectionDefaultEnabled, and hands out its proxy.
 */
public class MeasurementClient {
    public static MeasurementClient instance;
    public boolean dataCollectionEnabled;
    public final Proxy proxy = new Proxy();

    private MeasurementClient(Bundle options) {
        dataCollectionEnabled = options.getBoolean("dataCollectionDefaultEnabled", true);
    }

    public static synchronized MeasurementClient getInstance(Context context, String origin, String appId,
                                                             String appInstanceId, Bundle options) {
        if (instance == null) {
            instance = new MeasurementClient(options);
        }
        return instance;
    }

    /**
     * The handle that connections hold on the client.
     */
    public final class Proxy {
        public void setDataCollectionEnabled(boolean enabled) {
            dataCollectionEnabled = enabled;
        }
    }
}
