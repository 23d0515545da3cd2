/*
 * Checks that SOAP calls answer over HTTPS on Jetty and on Tomcat, with blocking and NIO
 * endpoints. Key stores for the server and a client are generated once per class into a temporary
 * folder. Each run starts the example with HTTP and HTTPS ports and checks a Greet on each. The
 * Tomcat runs then find the session through the HTTPS reply's cookie and compare its binding
 * info's thumbprints with ones computed from the client certificate.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.catalina.connector.Connector;
import org.apache.coyote.ProtocolHandler;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.vmware.vim.vmomi.core.impl.SslUtil;
import com.vmware.vim.vmomi.server.common.impl.SslBindingInfoImpl;
import com.vmware.vim.vmomi.server.common.impl.ThumbprintTrustManager;
import com.vmware.vim.vmomi.server.http.impl.TcServer;
import com.vmware.vim.vmomi.server.http.impl.VlsiHttp11NioProtocol;
import com.vmware.vim.vmomi.server.http.impl.VlsiHttp11Protocol;
import com.vmware.vim.vmomi.server.session.Session;
import com.vmware.vim.vmomi.server.session.SessionManager;

/**
 * The SOAP calls answer over HTTPS on both servers, whatever the endpoint type; on Tomcat the
 * thumbprint of a client certificate reaches the session's binding info.
 */
public class HttpsTest extends ExampleTestSupport {
   /**
    * One password protects both stores and the keys inside them.
    */
   private static final String PASSWORD = "changeit";

   /**
    * The folder, and the key stores in it, is deleted after the class has run.
    */
   @ClassRule
   public static final TemporaryFolder _folder = new TemporaryFolder();
   private static File _serverStore;
   private static File _clientStore;

   /** Makes the server's and a client's key store with the JDK's keytool. */
   @BeforeClass
   public static void makeKeyStores() throws Exception {
      _serverStore = keyStore("server");
      _clientStore = keyStore("client");
   }

   private static File keyStore(String name) throws Exception {
      File file = new File(_folder.getRoot(), name + ".p12");
      // Runs the keytool of the JDK running the tests; inheritIO sends its output to the test log.
      Process keytool = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
            "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + name,
            "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
            "-storepass", PASSWORD).inheritIO().start();
      // A nonzero exit means the store was not written, so the tests would fail later on a missing
      // file.
      assertEquals(0, keytool.waitFor());
      return file;
   }

   private static KeyStore load(File file) throws Exception {
      KeyStore store = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(file)) {
         store.load(in, PASSWORD.toCharArray());
      }
      return store;
   }

   /** Calls Greet over HTTPS trusting any server (curl -k), with the client's key if asked. */
   private Reply greet(int port, boolean withCertificate) throws Exception {
      KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keys.init(load(_clientStore), PASSWORD.toCharArray());
      SSLContext ssl = SSLContext.getInstance("TLS");
      // With no key managers the client sends no certificate. The trust manager accepts any server
      // chain because the server's certificate is self-signed.
      ssl.init(withCertificate ? keys.getKeyManagers() : null, new TrustManager[] {
         new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }
            public X509Certificate[] getAcceptedIssuers() {
               return new X509Certificate[0];
            }
         }}, null);
      HttpsURLConnection conn =
            (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/sdk").openConnection();
      conn.setSSLSocketFactory(ssl.getSocketFactory());
      conn.setHostnameVerifier((host, session) -> true);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      conn.setRequestProperty("SOAPAction", VERSION);
      try (OutputStream out = conn.getOutputStream()) {
         out.write(call("Greet", "<name>Ann</name><count>1</count>").getBytes(StandardCharsets.UTF_8));
      }
      Reply reply = read(conn);
      // The body is the assertion message, so a fault shows its text.
      assertEquals(reply.body, 200, reply.status);
      assertTrue(reply.body, reply.body.contains("<message>Hello, Ann (x1)</message>"));
      return reply;
   }

   private Reply startAndGreet(String server, String endpointType, boolean trustAllClients,
                               boolean withCertificate) throws Exception {
      int httpsPort;
      try (ServerSocket socket = new ServerSocket(0)) {
         httpsPort = socket.getLocalPort();
      }
      // start also picks and sets the plain HTTP port, which is why HTTP still answers.
      start("example.server", server, "example.httpsPort", String.valueOf(httpsPort),
            "example.httpsEndpointType", endpointType,
            "example.trustAllClients", String.valueOf(trustAllClients),
            "example.keyStore", _serverStore.getPath(), "example.keyStorePassword", PASSWORD);
      // HTTP still answers beside HTTPS
      assertEquals(200, post("/sdk", call("Greet", "<name>Ann</name><count>1</count>"), null).status);
      return greet(httpsPort, withCertificate);
   }

   /** Jetty serves a client with a certificate too, though it can't read it on JDK 17. */
   @Test
   public void jetty() throws Exception {
      startAndGreet("jetty", "BLOCKING", true, true);
      // Closes the first server so the second start can bind fresh ports; @After calls stop again
      // afterwards.
      stop();
      startAndGreet("jetty", "NON_BLOCKING_NIO", true, false);
   }

   /**
    * A client certificate that no trust manager accepts still gets in; the session made by the
    * call keeps the binding info with its thumbprint.
    */
   private void tomcatThumbprint(String endpointType, boolean trustAllClients) throws Exception {
      // The call sends the client certificate, whatever the trust setting is.
      Reply reply = startAndGreet("tomcat", endpointType, trustAllClients, true);
      SessionManager sessions = _context.getBean(SessionManager.class);
      // The session key is the cookie value after the first '=', e.g. "vmware_soap_session=abc"
      // gives "abc".
      Session session = sessions.getSession(reply.cookie.substring(reply.cookie.indexOf('=') + 1));
      try {
         X509Certificate client = (X509Certificate) load(_clientStore).getCertificate("client");
         // The no-argument getThumbprint is compared with the SHA-1 thumbprint.
         assertEquals(SslUtil.computeCertificateThumbprint(client, "SHA-1"),
               ((SslBindingInfoImpl) session.getBindingInfo()).getThumbprint());
         assertEquals(SslUtil.computeCertificateThumbprint(client, "SHA-256"),
               ((SslBindingInfoImpl) session.getBindingInfo()).getThumbprint("SHA-256"));
         // what VlsiSslValve marks the request with: trusted when all clients are
         assertEquals(trustAllClients,
               trustManager(_context.getBean(TcServer.class)).isTrusted(new X509Certificate[] {client}));
      } finally {
         // Returned in finally, even when an assertion fails.
         sessions.returnSession(session);
      }
   }

   /**
    * Takes the first secure connector and assumes its handler is one of the two VLSI protocol
    * types; with no secure connector it returns null.
    */
   private static ThumbprintTrustManager trustManager(TcServer server) {
      for (Connector connector : server.getServer().getService().findConnectors()) {
         ProtocolHandler handler = connector.getProtocolHandler();
         if (connector.getSecure()) {
            return handler instanceof VlsiHttp11Protocol
                  ? ((VlsiHttp11Protocol) handler).getThumbprintTrustManager()
                  : ((VlsiHttp11NioProtocol) handler).getThumbprintTrustManager();
         }
      }
      return null;
   }

   @Test
   public void tomcatBlocking() throws Exception {
      // Trust-all is off here, so the certificate is not trusted, yet the call and the thumbprint
      // still go through.
      tomcatThumbprint("BLOCKING", false);
   }

   @Test
   public void tomcatNio() throws Exception {
      // Trust-all is on here, so the same certificate counts as trusted.
      tomcatThumbprint("NON_BLOCKING_NIO", true);
   }
}
