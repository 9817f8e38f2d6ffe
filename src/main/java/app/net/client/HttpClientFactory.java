package app.net.client;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Builds the shared HTTP client of the cloud API with its connect and socket timeouts.
 */
public class HttpClientFactory {
    public static HttpClient createClient(int connectTimeoutMs, int socketTimeoutMs) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(connectTimeoutMs)
                .setConnectionRequestTimeout(connectTimeoutMs)
                .setSocketTimeout(socketTimeoutMs)
                .build();
        return HttpClientBuilder.create().setDefaultRequestConfig(config).useSystemProperties().build();
    }
}
