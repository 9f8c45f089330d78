package ElsaNex;

public class UDPSendException extends Exception
{
    public  UDPSendException(String msg)
    {
        super(msg);
    }
}
