/*
 * Starts Server.main on a background thread with System.in replaced by a pipe, polls until it
 * answers HTTP, runs the tests, and finally writes a newline into the pipe to end it. The
 * @BeforeAll and @AfterAll methods share the static pipe and thread, so tests rely on the server
 * staying up until then. Each code in Server.HTTP_CODES is posted as a path and must come back as
 * that status with a SOAP fault body. The client's printed report is captured from System.out and
 * searched for one line per code.
 */
package com.redhat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.xml.soap.SOAPException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs Server.main as the README starts it, with ENTER typed through a pipe, and the client against it. */
class ServerAndClientTest {

    private static final String BASE = "http://" + Server.HOST + ":" + Server.PORT + "/";
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private static PipedOutputStream enter;
    private static Thread server;

    @BeforeAll
    static void startServer() throws Exception {
        enter = new PipedOutputStream();
        // Replaced before the thread starts, so Server.main reads its ENTER from this pipe rather
        // than the console.
        System.setIn(new PipedInputStream(enter));
        server = new Thread(() -> {
            try {
                Server.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            try {
                // Any reply with status 500 counts as ready; a refused connection surfaces as
                // IOException and the loop retries.
                if (post("500").statusCode() == 500) {
                    return;
                }
            } catch (IOException notYetUp) {
                // the server is still starting
            }
            // Fails early if Server.main threw and its thread died, instead of waiting out the
            // 30-second deadline.
            assertTrue(server.isAlive() && System.currentTimeMillis() < deadline, "server did not come up");
            Thread.sleep(200);
        }
    }

    @AfterAll
    static void enterStopsServer() throws Exception {
        assertTrue(server.isAlive(), "Server.main ended before ENTER");
        enter.write('\n');
        enter.flush();
        // The wait is capped at 10 seconds, so a server that ignores ENTER fails the assertion
        // below rather than hanging the run.
        server.join(10_000);
        assertFalse(server.isAlive(), "Server.main did not end after ENTER");
    }

    private static HttpResponse<String> post(String code) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(BASE + code))
                .POST(HttpRequest.BodyPublishers.noBody()).build();
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void serverAnswersEachCodeWithSoapFault() throws Exception {
        for (String code : Server.HTTP_CODES) {
            HttpResponse<String> response = post(code);
            assertEquals(Integer.parseInt(code), response.statusCode());
            // orElse(null) turns a missing header into an assertion failure rather than an
            // exception.
            assertEquals("application/soap+xml", response.headers().firstValue("Content-Type").orElse(null));
            assertTrue(response.body().contains("<soap:Fault>"), response.body());
        }
    }

    @Test
    void clientReportsFaultAndReasonForEachCode() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            TestOnClasspath.main(new String[0]);
        } finally {
            // Restored in finally, so a failing client does not leave later output captured.
            System.setOut(stdout);
        }
        String printed = captured.toString("UTF-8");
        for (String code : Server.HTTP_CODES) {
            assertTrue(printed.contains("Correct, SOAP fault is returned for " + BASE + code), printed);
        }
        assertTrue(printed.contains("This is expected SOAP fault."), printed);
    }

    @Test
    void clientThrowsSoapExceptionOnUnservedPath() {
        assertThrows(SOAPException.class, () -> TestOnClasspath.getSoapResponse(BASE + "404"));
    }
}
