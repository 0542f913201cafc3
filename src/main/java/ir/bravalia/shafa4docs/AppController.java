/*
 * Application class that stores itself in a static instance on creation and sets a default font
 * through FontUtils. It lazily builds one Volley RequestQueue whose HTTPS connections trust only
 * the certificate in the raw resource shafadoc. addToRequestQueue() tags a request and adds it to
 * that queue. getInstance() returns null until onCreate() has run.
 */
package ir.bravalia.shafa4docs;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Global application class.
 */
public class AppController extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppController.instance = this;
        FontUtils.setDefaultFont(this, "MONOSPACE", "iransansfont.ttf");
    }

    private RequestQueue requestQueue;

    private static AppController instance;

    public String fontName;

    // Sent with the sign-in; no push service is set up, so it stays empty.
    public String playerId = "";

    /**
     * The synchronized modifier only guards this read.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use. If any step throws, the error is printed, requestQueue
        // stays null and is returned as null, and the next call tries again.
        if (requestQueue == null) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream caInput = new BufferedInputStream(getResources().openRawResource(R.raw.shafadoc));
                Certificate ca = cf.generateCertificate(caInput);
                caInput.close();

                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // Loading with null creates an empty key store, which holds only the one entry
                // added next.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);

                // Create an SSLContext that uses our TrustManager
                SSLContext context = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered. A null random source
                // uses the default.
                context.init(null, tmf.getTrustManagers(), null);

                SSLSocketFactory sf = context.getSocketFactory();
                // Every request on this queue goes through a HurlStack with no URL rewriter and
                // this socket factory.
                requestQueue = Volley.newRequestQueue(this, new HurlStack(null, sf));
            } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, Object tag) {
        // The tag lets callers cancel these requests as a group through the queue's cancelAll().
        req.setTag(tag);
        getRequestQueue().add(req);
    }

}
