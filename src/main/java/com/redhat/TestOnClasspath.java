/*
 * Sends an empty SOAP message to each Server stub URL and reports whether the reply is read as a
 * SOAP fault. It uses Server's constants, so the same system properties must be passed to both
 * programs for the URLs to match.
 */
package com.redhat;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class TestOnClasspath {
    public static void main(String[] args) throws IOException, SOAPException {

        for (String code : Server.HTTP_CODES) {

            System.out.println(" ======= HTTP " + code);

            // Catching here lets the loop go on to the next code when one call fails.
            try {
                getSoapResponse("http://" + Server.HOST + ":" + Server.PORT + "/" + code);
            } catch (SOAPException e) {
                e.printStackTrace();
            }

            System.out.println();
        }



    }

    /**
     * Closes the connection before reading the response, in a finally so it is closed even when
     * the call throws.
     */
    public static void getSoapResponse(String url) throws SOAPException, IOException {
        SOAPConnectionFactory factory = SOAPConnectionFactory.newInstance();
        SOAPConnection connection = factory.createConnection();
        SOAPMessage response;
        try {
            MessageFactory mf = MessageFactory.newInstance();
            SOAPMessage reqMsg = mf.createMessage();
            URL endpoint = new URL(url);
            response = connection.call(reqMsg, endpoint);
        } finally {
            connection.close();
        }

        response.writeTo(System.out);

        System.out.println();
        System.out.println();

        // True when the reply body holds a Fault element, whatever the HTTP status was.
        if (response.getSOAPBody().hasFault()) {
            System.out.println("Correct, SOAP fault is returned for " + url);
            System.out.println("SOAP fault reasons:");
            // Takes the Reason text whose xml:lang matches English.
            System.out.println(response.getSOAPBody().getFault().getFaultReasonText(Locale.ENGLISH));
        } else {
            System.out.println("FAIL, SOAP fault should be returned for " + url);
        }

    }
}
