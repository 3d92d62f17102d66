package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the phone's messaging API (JSR 120), which no registry serves: only the members
 * that PlantGameCanvas.sendSmsAlert calls. MicroEmulator's Connector opens no sms:// address, so
 * nothing implements it here.
 */
public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    TextMessage newMessage(String type);

    void send(TextMessage message) throws IOException;
}
