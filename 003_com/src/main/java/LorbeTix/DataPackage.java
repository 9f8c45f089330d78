/*
 * Plain holder for the four fields Protocol.parser fills from a valid frame.
 */
package LorbeTix;

//数据包类
public class DataPackage {
    public  short PackNum;
    public  short Count;
    public  byte Type;
    public  byte[] data;
}
