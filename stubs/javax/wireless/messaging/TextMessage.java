package javax.wireless.messaging;

/**
 * Stand-in for the phone's messaging API (JSR 120), which no registry serves: only the members
 * that PlantGameCanvas.sendSmsAlert calls.
 */
public interface TextMessage {

    void setAddress(String address);

    void setPayloadText(String text);
}
