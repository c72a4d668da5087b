// Stands in for Firebase Performance Monitoring's URL connection wrapper: hands the connection back
// unchanged (nothing is measured).
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
