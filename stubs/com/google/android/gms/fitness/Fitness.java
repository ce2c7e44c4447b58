// Stand-in for Google's fitness library (not served by any package registry): see the class comment.
package com.google.android.gms.fitness;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Stand-in for Google's fitness library, which no package registry serves: the three Api constants
 * the app adds to its GoogleApiClient. Their client is a plain GmsClient that needs Google Play
 * services, so connecting fails the way it does on a device without them.
 */
public class Fitness {
    public static final Api<Api.ApiOptions.NoOptions> SENSORS_API = api("Fitness.SENSORS_API");
    public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = api("Fitness.HISTORY_API");
    public static final Api<Api.ApiOptions.NoOptions> RECORDING_API = api("Fitness.RECORDING_API");

    private static Api<Api.ApiOptions.NoOptions> api(final String name) {
        return new Api<>(name, new Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions>() {
            @Override
            public Client buildClient(Context context, Looper looper, ClientSettings settings,
                                      Api.ApiOptions.NoOptions options,
                                      GoogleApiClient.ConnectionCallbacks callbacks,
                                      GoogleApiClient.OnConnectionFailedListener listener) {
                return new Client(context, looper, settings, callbacks, listener, name);
            }
        }, new Api.ClientKey<Client>());
    }

    static class Client extends GmsClient<IInterface> {
        private final String name;

        Client(Context context, Looper looper, ClientSettings settings,
               GoogleApiClient.ConnectionCallbacks callbacks,
               GoogleApiClient.OnConnectionFailedListener listener, String name) {
            super(context, looper, 0, settings, callbacks, listener);
            this.name = name;
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.fitness." + name;
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.fitness." + name;
        }

        @Override
        protected IInterface createServiceInterface(IBinder binder) {
            return null;
        }
    }
}
