package connector;

import measurement.MeasurementClient;

/**
 * The shared analytics connection and the measurement client's handle it was made over.
 */
public class AnalyticsConnection {
    public static volatile AnalyticsConnection instance;
    public final MeasurementClient.Proxy proxy;

    public AnalyticsConnection(MeasurementClient.Proxy proxy) {
        this.proxy = proxy;
    }
}
