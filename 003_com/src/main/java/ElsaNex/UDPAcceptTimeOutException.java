/*
 * Checked exception whose only content is the message passed to its constructor.
 */
package ElsaNex;

public class UDPAcceptTimeOutException extends Exception{

    public UDPAcceptTimeOutException(String message) {
        super(message);
    }
}
