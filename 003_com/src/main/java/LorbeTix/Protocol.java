/*
 * Builds and parses byte frames for the transport. CompositeCommunicationArray wraps a payload in
 * a six-byte header and a one-byte checksum. parser checks the start byte, length, type code and
 * checksum, then copies the payload into a DataPackage. The string constants are control messages,
 * and CommunicationPackageType lists the four type codes that isSupportProtocol accepts.
 */
package LorbeTix;

//分包协议类,重要！！！
public class Protocol {
    public static final String CONNECTED = "connected";
    public static final String CONNECT= "connect";
    public static final String ALLOW_RECEIVE = "allow receive";
    public static final String REJECT_RECEIVE = "reject receive";
    public static final String REVEIVE_NUM = "r:";

    public class CommunicationPackageType{//包类目
        public static final byte STRING_TYPE = 0x01;//字符串类型包
        public static final byte FILE_TYPE = 0x02;//文件类型包
        public static final byte FILE_NAME_TYPE = 0x03;//文件名类型包
        public static final byte COMMUNICATION_PROTOCOL_TYPE  = 0x04;
    }

    //组装成规定格式的包形式，并返回
    public static byte[] CompositeCommunicationArray(byte[] data, short PackNum, short Count, byte Type){
        // Seven extra bytes: six header bytes plus the trailing checksum, so a 3-byte payload
        // gives a 10-byte frame.
        byte[] returnArray = new byte[data.length + 7];

        returnArray[0] = (byte)0xA5;
        // Total frame length, little-endian in bytes 1 and 2; a length of 10 is written as 0x0A,
        // 0x00.
        returnArray[1] = (byte)(returnArray.length & 0xff);
        returnArray[2] = (byte)((returnArray.length >> 8) & 0xff);
        // Only the low byte of PackNum and Count is kept, so a PackNum of 300 is sent as 44.
        returnArray[3] = (byte)(PackNum & 0xff);
        returnArray[4] = (byte)(Count & 0xff);
        returnArray[5] = (byte)Type;
        System.arraycopy(data, 0, returnArray, 6, data.length);

        addSum(returnArray);
        return returnArray;
    }

    //计算校验和
    public static void addSum(byte[] data){
        // Arrays longer than 1472 bytes keep a last byte of 0 instead of a checksum.
        if(data.length > 1472){
            return;
        }
        data[data.length-1] = CalculationSum(data,data.length-1);
    }

    /**
     * Adds the first offset bytes as signed values and keeps the low eight bits; 0xA5 plus 0x0A
     * gives -81, returned as 0xAF.
     */
    public static byte CalculationSum(byte[] data, int offset){
        short sum = 0;
        for (int i = 0; i < offset; i++) {
            sum += data[i];
        }
        return (byte)(sum);
    }

    //解析包
    public static DataPackage parser(byte[] data){
        // A frame of seven bytes or fewer, which includes one with an empty payload, yields null.
        if(data.length <= 7){
            return null;
        }

        DataPackage dataPackage;
        dataPackage = new DataPackage();

        short startByte = (short)(data[0] & 0x00ff);
        short len = (short)((((short)data[2] & 0x0000ffff) << 8) | ((short)data[1] & 0x000000ff));
        // A length field outside 7..data.length yields an empty DataPackage, not null, so a
        // non-null result alone does not prove a valid frame.
        if(len < 7 || len > data.length){
            return dataPackage;
        }
        byte sum = CalculationSum(data,len - 1);

        // Bytes past len are ignored; if any check fails, the fields stay zero and data stays
        // null.
        if(startByte == 0xa5 && isSupportProtocol(data[5]) && data[len - 1] == sum){
            dataPackage.PackNum = (short)(data[3] & 0x00ff);
            dataPackage.Count = (short)(data[4] & 0x00ff);
            dataPackage.Type = data[5];
            dataPackage.data = new byte[len - 7];
            System.arraycopy(data,6,dataPackage.data,0,dataPackage.data.length);
        }

        return dataPackage;
    }

    public static boolean isSupportProtocol(byte singlePackageType){
        if(singlePackageType == CommunicationPackageType.STRING_TYPE ||
                singlePackageType == CommunicationPackageType.FILE_TYPE ||
                singlePackageType == CommunicationPackageType.FILE_NAME_TYPE ||
                singlePackageType == CommunicationPackageType.COMMUNICATION_PROTOCOL_TYPE){
            return true;
        }
        else{
            return false;
        }
    }
}
