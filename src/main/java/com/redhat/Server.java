/*
 * Starts a WireMock HTTP server that answers any request to /<code> with a SOAP 1.2 fault body and
 * that HTTP status, once for each code in the server.codes system property. Host, port and codes
 * are read from system properties once at class load and are shared with TestOnClasspath, which
 * builds its request URLs from the same constants. Stubs are registered through the static
 * WireMock client, so the server has to be started and the client pointed at it first. It runs
 * until input arrives on stdin.
 */
package com.redhat;

import com.github.tomakehurst.wiremock.WireMockServer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static com.github.tomakehurst.wiremock.client.WireMock.aResponse;
import static com.github.tomakehurst.wiremock.client.WireMock.any;
import static com.github.tomakehurst.wiremock.client.WireMock.configureFor;
import static com.github.tomakehurst.wiremock.client.WireMock.stubFor;
import static com.github.tomakehurst.wiremock.client.WireMock.urlMatching;
import static com.github.tomakehurst.wiremock.core.WireMockConfiguration.wireMockConfig;

public class Server {

    /**
     * Defaults to localhost and 8081 when server.host and server.port are not set.
     */
    public static final String HOST = System.getProperty("server.host", "localhost");
    public static final int PORT = Integer.getInteger("server.port", 8081);
    /**
     * Split on commas with no trimming, so each entry must be a bare integer: "500, 400" gives "
     * 400", which makes Integer.valueOf throw when the stubs are built.
     */
    public static final List<String> HTTP_CODES = Arrays.asList(System
            .getProperty("server.codes", "500,400").split(","));

    /**
     * One body serves every status code; its Reason text is tagged xml:lang="en" so an
     * English-locale lookup on the client finds it.
     */
    public static final String SOAP_FAULT = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"\n" +
            "   xmlns:xml=\"http://www.w3.org/XML/1998/namespace\"\n" +
            "   xmlns:wsa=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\"\n" +
            "   xmlns:dsc=\"http://schemas.microsoft.com/windows/2008/12/wdp/\n" +
            "   distributedscan/configuration\">\n" +
            "   <soap:Header>\n" +
            "      <wsa:Action>http://schemas.xmlsoap.org/ws/2004/08/addressing/fault</wsa:Action>\n" +
            "   </soap:Header>\n" +
            "   <soap:Body>\n" +
            "      <soap:Fault>\n" +
            "         <soap:Code>\n" +
            "            <soap:Value>soap:Receiver</soap:Value>\n" +
            "            <soap:Subcode>\n" +
            "               <soap:Value>Testing Fault</soap:Value>\n" +
            "            </soap:Subcode>\n" +
            "         </soap:Code>\n" +
            "         <soap:Reason>\n" +
            "            <soap:Text xml:lang=\"en\">This is expected SOAP fault.</soap:Text>\n" +
            "         </soap:Reason>\n" +
            "      </soap:Fault>\n" +
            "   </soap:Body></soap:Envelope>";

    public static void main(String[] args) throws IOException {

        // bindAddress limits which interface the server listens on, so HOST must name a local
        // address.
        WireMockServer wireMockServer = new WireMockServer(wireMockConfig().bindAddress(HOST).port(PORT));
        // Points the static stubFor calls below at this server's admin API, which only answers
        // once start() has run.
        configureFor(HOST, PORT);

        wireMockServer.start();

        System.out.print("Server is running, working directory is : ");
        System.out.println(new File(".").getAbsolutePath());

        for (String code : HTTP_CODES) {
            // any() matches every HTTP method, and urlMatching treats "/" + code as a regex over
            // the whole URL, so "/500" matches that path only.
            stubFor(any(urlMatching("/" + code))
                    .willReturn(aResponse().withHeader("Content-Type", "application/soap+xml")
                            .withBody(SOAP_FAULT)
                            .withStatus(Integer.valueOf(code))
                    )
            );
        }

        System.out.println("Wiremock server can respond at these urls: ");
        for (String code : HTTP_CODES) {
            System.out.println("http://" + HOST + ":" + PORT + "/" + code);
        }

        System.out.println("Hit ENTER for stop the server");
        // Blocks until a byte of input arrives; at end of input it returns at once and the server
        // stops.
        System.in.read();
        wireMockServer.stop();
    }

}
