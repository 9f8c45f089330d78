/*
 * Checked exception that carries nothing beyond the message its constructor receives.
 */
package ElsaNex;

public class UDPSendException extends Exception{
    public UDPSendException(String message) {
        super(message);
    }
}
