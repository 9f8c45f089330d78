package ElsaNex;

public class UDPAcceptTimeOutException  extends  Exception{
    public UDPAcceptTimeOutException(String msg)
    {
        super(msg);
    }
}
