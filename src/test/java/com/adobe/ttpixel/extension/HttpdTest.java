/*
 * Runs the httpd context on a loopback port over a temporary folder holding hello.txt, and fetches
 * that file with HttpURLConnection. One test checks that start refuses a bad option and a second
 * start, that the file is served, and that stop closes the port. The other builds a password file
 * with modifyPasswdFile and checks that the server demands credentials, accepts a listed user's,
 * and rewrites the file when a user is removed.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adobe.fre.FREContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HttpdTest
{
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private FREContext httpd;
  private int port;

  @Before
  public void setUp() throws Exception
  {
    Host.activity();
    httpd = Host.context("httpd");
    // Binding port 0 gets a free loopback port, which is closed again at once so the server can
    // take it.
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
    {
      port = free.getLocalPort();
    }
    // The file the server serves; its body is the five bytes of hello.
    Files.write(new File(folder.getRoot(), "hello.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
  }

  @After
  public void tearDown()
  {
    httpd.dispose();
  }

  private HttpURLConnection get(Authenticator authenticator) throws Exception
  {
    // Each call opens a new connection; when an authenticator is set, it supplies the credentials
    // the server asks for.
    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/hello.txt").openConnection();
    if (authenticator != null)
      connection.setAuthenticator(authenticator);
    return connection;
  }

  private Object[] options(String... more)
  {
    // Options are alternating name and value strings: port and document root first, then any
    // extras.
    String[] base = { "listening_ports", "127.0.0.1:" + port, "document_root", folder.getRoot().getPath() };
    Object[] all = new Object[base.length + more.length];
    System.arraycopy(base, 0, all, 0, base.length);
    System.arraycopy(more, 0, all, base.length, more.length);
    return all;
  }

  @Test
  public void servesAFolderAndStops() throws Exception
  {
    // The cast to Object makes varargs pass the array as one argument, which Host.value turns into
    // an ActionScript Array. An unknown option makes start return false.
    assertFalse(call(httpd, "start", (Object) options("no_such_option", "1")).getAsBool());
    assertTrue(call(httpd, "start", (Object) options()).getAsBool());
    assertFalse(call(httpd, "start", (Object) options()).getAsBool());
    HttpURLConnection connection = get(null);
    assertEquals(200, connection.getResponseCode());
    assertEquals("hello", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    call(httpd, "stop");
    try
    {
      get(null).getResponseCode();
      fail("the port still answers");
    }
    catch (ConnectException expected)
    {
    }
    call(httpd, "stop");
  }

  @Test
  public void protectsWithDigestPasswords() throws Exception
  {
    String passwords = new File(folder.getRoot(), ".htpasswd").getPath();
    // Adds two users to the password file under domain ttp.
    assertTrue(call(httpd, "modifyPasswdFile", passwords, "alice", "secret", "ttp").getAsBool());
    assertTrue(call(httpd, "modifyPasswdFile", passwords, "bob", "other", "ttp").getAsBool());
    assertTrue(call(httpd, "start", (Object) options("global_auth_file", passwords, "authentication_domain", "ttp")).getAsBool());
    // Without credentials the server answers 401; with alice's it answers 200.
    assertEquals(401, get(null).getResponseCode());
    Authenticator alice = new Authenticator()
    {
      @Override
      protected PasswordAuthentication getPasswordAuthentication()
      {
        return new PasswordAuthentication("alice", "secret".toCharArray());
      }
    };
    assertEquals(200, get(alice).getResponseCode());
    // A null password removes alice, while bob's entry, starting with bob:ttp:, stays in the file.
    assertTrue(call(httpd, "modifyPasswdFile", passwords, "alice", null, "ttp").getAsBool());
    String left = new String(Files.readAllBytes(new File(passwords).toPath()), StandardCharsets.UTF_8);
    assertFalse(left.contains("alice"));
    assertTrue(left.contains("bob:ttp:"));
  }
}
