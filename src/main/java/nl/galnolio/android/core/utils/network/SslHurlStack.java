/*
 * Volley HTTP stack that opens connections through an OkHttpClient set to http/1.1. For https URLs
 * it uses a socket factory whose trust comes only from a BKS keystore in the app's raw resources.
 * The factory is built once in the constructor and reused for every https connection.
 */
package nl.galnolio.android.core.utils.network;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import nl.galnolio.android.core.R;

public class SslHurlStack extends HurlStack {

  private final OkHttpClient client;
  private final SSLSocketFactory sslSocketFactory;

  public SslHurlStack( Context context ) {
    this(new OkHttpClient(), context);
  }

  public SslHurlStack( OkHttpClient client, Context context ) {
    // Rejects null before the client is changed.
    if ( client == null ) {
      throw new NullPointerException("Client must not be null.");
    }
    List<String> transports = new ArrayList<String>();
    transports.add("http/1.1");
    // The client is set to offer only http/1.1.
    client.setTransports(transports);

    this.client = client;

    // Building the factory can throw AssertionError, so a missing or unreadable keystore stops
    // construction and no stack is created.
    this.sslSocketFactory = createSslSocketFactory(context);
  }

  private SSLSocketFactory createSslSocketFactory( Context context ) {
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      InputStream keyStoreStream = context.getResources().openRawResource(R.raw.sub);
      KeyStore keyStore = KeyStore.getInstance("BKS");
      try {
        keyStore.load(keyStoreStream, "KEYSTORE_PASSWORD".toCharArray());
      }
      finally {
        // The stream is closed whether loading succeeds or fails.
        keyStoreStream.close();
      }

      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(keyStore);

      SSLContext sslContext = SSLContext.getInstance("TLS");
      // No key managers are given, so no client certificate is presented, and only certificates
      // from the keystore are trusted; the default random source is used.
      sslContext.init(null, tmf.getTrustManagers(), null);
      return sslContext.getSocketFactory();
    }
    catch ( Exception e ) {
      e.printStackTrace();
      // Any failure, checked or unchecked, becomes an AssertionError, an Error that callers
      // catching Exception will not catch.
      throw new AssertionError(e);
    }
  }

  @Override
  protected HttpURLConnection createConnection( URL url ) {
    HttpURLConnection connection;

    // The protocol check ignores case, so an "HTTPS" URL also gets the keystore-based factory.
    if ( url.getProtocol().toLowerCase().equals("https") ) {
      HttpsURLConnection httpsConnection = (HttpsURLConnection) client.open(url);
      connection = httpsConnection;
      httpsConnection.setSSLSocketFactory(sslSocketFactory);
    }
    else {
      // Plain http connections use the client's defaults with no custom socket factory.
      connection = client.open(url);
    }
    return connection;
  }
}
