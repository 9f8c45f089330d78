/*
 * Runs a firmware update of one BLE device and reports progress as Handler messages whose what is
 * OTA_BEFORE, OTA_UPDATING, OTA_OVER or OTA_FAIL and whose obj is this updater's index. otaStart
 * sends a header built from image bytes 4 to 11 plus a CRC-16, then a background thread streams
 * the image as 20-byte OTA writes of 16 data bytes each. startNewUpdata runs on a single-thread
 * executor: it may first send an id command and wait, then sends the MCU image as checksummed data
 * frames and blocks until newbkmcusuccessed or newbkmcufailed sets answered and calls notify. Only
 * after success does it run the same header-and-blocks transfer for the Bluetooth image. OtaStart
 * is true while a transfer runs, which lets onChange turn one notification pattern into a failure
 * message.
 */
package cn.com.heaton.blelibrary.ota;

import android.os.Handler;

import cn.com.heaton.blelibrary.Interface.OtaListener;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleDevice;
import cn.com.heaton.blelibrary.ble.BluetoothLeService;
import cn.com.heaton.blelibrary.utils.CRC;

import app.gameconfig.AppState;
import app.gameconfig.CommandBytes;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BKBleOtaUpdater implements OtaListener{

    private Handler mHandler;
    public static final int OTA_UPDATING=1;
    public static final int OTA_OVER=2;
    public final static int OTA_FAIL=3;
    public final static int OTA_BEFORE=4;
    private BleDevice mBleDevice;
    private Ble mBleManager;
    private Thread mUpdateThread;
    private byte[] mBluetoothBin;
    private static final String TAG = "";
    /**
     * Key under which the owning manager stores this updater; every message carries it in obj so
     * the manager can find the updater again.
     */
    private int mIndex=0;
    /**
     * Four bytes copied from image offsets 8 to 11, placed at header bytes 4 to 7.
     */
    private byte[] mImg=new byte[4];
    /**
     * Written by the newbkmcu callbacks under this object's monitor and read after the wait to
     * decide whether the Bluetooth stage runs.
     */
    private boolean newbkmcu;
    private boolean OtaStart=false;
    /**
     * Guarded by this object's monitor; the wait loops repeat until a callback sets it, so a
     * wakeup without an answer waits again.
     */
    private boolean answered;
    /**
     * Runs startNewUpdata jobs one at a time in the order they are submitted.
     */
    private ExecutorService singleThread= Executors.newSingleThreadExecutor();

    public BKBleOtaUpdater( Handler mainThreadHandler) {
        this.mHandler = mainThreadHandler;
    }

    @Override
    public void onWrite() {

    }
    @Override
    public void onChange(byte[] data) {
        // The pattern check below reads data[3], so shorter frames are ignored.
        if(data.length<4){
            return;
        }
        if(OtaStart){
            // While a transfer runs, a frame with bytes 0, 1 and 3 equal to 4, -94 and 1 posts
            // OTA_FAIL; the sending loop itself keeps going.
            if(data[0]==4&&data[1]==-94&&data[3]==1){
                mHandler.obtainMessage(OTA_FAIL, mIndex).sendToTarget();
            }
        }
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }

    public Ble getBleManager() {
        return mBleManager;
    }

    public void otaStart(BleDevice device, Ble ble, byte[] bluetoothBin) {
        if (ble==null)  return;
        ble.getBleService().resetOtaFlag();
        this.mBleDevice = device;
        this.mBleManager = ble;
        BluetoothLeService service = mBleManager.getBleService();
        // The image must be at least 12 bytes long or this copy throws.
        System.arraycopy(bluetoothBin, 8, mImg, 0, 4);
        this.mBluetoothBin = bluetoothBin;
        service.setDataCallback(this::onChange);
        // An empty write goes out first; its result is not checked here, unlike in
        // bluetoothUpdateProcess.
        service.writeOtaData(device.getBleAddress(), new byte[]{}, true);
        byte [] mImgAssistant = new byte[12];
        mImgAssistant[0]=mBluetoothBin[4];
        mImgAssistant[1]=mBluetoothBin[5];
        mImgAssistant[2]=mBluetoothBin[6];
        mImgAssistant[3]=mBluetoothBin[7];
        System.arraycopy(mImg, 0, mImgAssistant, 4, mImg.length);
        // The 16-bit value from byte 7 (high) and byte 6 (low), times 4; e.g. byte 6 = 0x00 and
        // byte 7 = 0x10 give 4096 * 4 = 16384, so the CRC covers image bytes 16 to 16383.
        int blen=buildUint16(mBluetoothBin[7], mBluetoothBin[6])*4;
        // copyOfRange pads with zeros when blen exceeds the image length and throws when blen is
        // below 16.
        byte[] bs = Arrays.copyOfRange(mBluetoothBin, 16, blen);
        int mImgVersion=blen-16;
        int crc16 = CRC.calc_crc16(bs, mImgVersion);
        // The CRC is stored low byte first at 8 and 9; bytes 10 and 11 stay zero.
        mImgAssistant[8] = (byte) ((crc16)&0xff);
        mImgAssistant[9] = (byte) (crc16 >>8);
        if(!service.writeOtaData(mBleDevice.getBleAddress(),mImgAssistant,true)){
            mHandler.obtainMessage(OTA_FAIL, mIndex).sendToTarget();
            return;
        }
        // Only whole 16-byte blocks are counted; e.g. a 1000-byte image gives 62 blocks.
        int packagelen=mBluetoothBin.length/16;
        mUpdateThread = new Thread(new OtaUpdateRunnable( packagelen));
        mUpdateThread.start();
    }

    /**
     * Adds signed byte values in a short, so the total wraps modulo 65536; e.g. {0x01, 0xFF} gives
     * 1 + (-1) = 0.
     */
    private short sum(byte[] data) {
        short sum=0;
        for (byte b: data) {
            sum+=b;
        }
        return sum;
    }


    public void startNewUpdata(BleDevice device, Ble ble, byte[] mBluetoothBin,byte[] mMcuBin,int version) {
        final byte[] bluetoothBin=mBluetoothBin;
        final byte[] mcuBin=mMcuBin;
        int i = (mcuBin.length % 16 == 0) ? (mcuBin.length / 16) : (mcuBin.length / 16 + 1);
        // Total block count for progress: Bluetooth blocks rounded down plus MCU blocks rounded
        // up; e.g. a 1000-byte image and a 100-byte MCU image give 62 + 7 = 69.
        mHandler.obtainMessage(OTA_BEFORE,  bluetoothBin.length/16+i,0, mIndex).sendToTarget();
        singleThread.execute(new Runnable() {
            @Override
            public void run() {
                // In this mode, version, 16-bit sum and 16-bit length are written big-endian into
                // the shared cmdSetId bytes 3 to 7, a checksum is appended, and the MCU data waits
                // for a callback.
                if(AppState.bkNewOta){
                    short sum=sum(mcuBin);
                    CommandBytes.cmdSetId[3]=(byte) version;
                    CommandBytes.cmdSetId[4]=(byte)(sum>>8);
                    CommandBytes.cmdSetId[5]=(byte)sum;
                    CommandBytes.cmdSetId[6]=(byte)(mcuBin.length>>8);
                    CommandBytes.cmdSetId[7]=(byte)mcuBin.length;
                    byte[] data=CommandBytes.appendChecksum( CommandBytes.cmdSetId);
                    // answered is cleared before sending so a reply that arrives right after the
                    // send is not lost.
                    synchronized (BKBleOtaUpdater.this) {
                        answered=false;
                    }
                    if(!ble.getBleService().sendData(device.getBleAddress(),data)){
                        mHandler.obtainMessage(OTA_FAIL, mIndex).sendToTarget();
                        return;
                    }
                    synchronized (BKBleOtaUpdater.this) {
                        try {
                            while(!answered){
                                BKBleOtaUpdater.this.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The MCU block count serves as an offset so Bluetooth progress values continue
                // after the MCU ones.
                int i = (mcuBin.length % 16 == 0) ? (mcuBin.length / 16) : (mcuBin.length / 16 + 1);

                OtaStart=true;
                synchronized (BKBleOtaUpdater.this) {
                    answered=false;
                }
                // After the MCU frames and the query command, the thread waits for the device's
                // verdict; only newbkmcusuccessed lets the Bluetooth stage run.
                if(MCUUpdataProcess(device,ble,mcuBin)){
                    synchronized (BKBleOtaUpdater.this) {
                        try {
                            while(!answered){
                                BKBleOtaUpdater.this.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if(newbkmcu){
                        newbkmcu=false;
                        if(bluetoothUpdateProcess(device,ble,bluetoothBin,i)){
                            mHandler.obtainMessage(OTA_OVER, mIndex).sendToTarget();
                        }else{
                            mHandler.obtainMessage(OTA_FAIL, mIndex).sendToTarget();
                        }
                    }

                }else{
                    mHandler.obtainMessage(OTA_FAIL, mIndex).sendToTarget();
                }
                OtaStart=false;
            }
        });
    }
    /**
     * Same header as otaStart, but it runs on the calling thread, returns false at the first
     * failed write instead of retrying, and offsets progress by mBluetoothNum.
     */
    private boolean bluetoothUpdateProcess(BleDevice device, Ble ble, byte[] mBluetoothBin, int mBluetoothNum) {
        byte[] mImg=new byte[4];
        System.arraycopy(mBluetoothBin, 8, mImg, 0, 4);
        BluetoothLeService service = ble.getBleService();
        if (!service.writeOtaData(device.getBleAddress(), new byte[]{}, true)) {
            return false;
        }
        byte [] mImgAssistant = new byte[12];
        mImgAssistant[0]=mBluetoothBin[4];
        mImgAssistant[1]=mBluetoothBin[5];
        mImgAssistant[2]=mBluetoothBin[6];
        mImgAssistant[3]=mBluetoothBin[7];
        System.arraycopy(mImg, 0, mImgAssistant, 4, mImg.length);
        int blen=buildUint16(mBluetoothBin[7], mBluetoothBin[6])*4;
        byte[] bs = Arrays.copyOfRange(mBluetoothBin, 16, blen);
        int mImgVersion=blen-16;
        int crc16 = CRC.calc_crc16(bs, mImgVersion);
        mImgAssistant[8] = (byte) ((crc16)&0xff);
        mImgAssistant[9] = (byte) (crc16 >>8);
        if(!service.writeOtaData(device.getBleAddress(),mImgAssistant,true))return false;

        byte[] samll = new byte[16];
        byte[] samplearr = new byte[20];
        int i=mBluetoothBin.length/16;
        // Each packet holds the block index low byte first, 16 image bytes, then the CRC-16 of
        // those 18 bytes low byte first.
        for(short j = 0; j <i; j++) {
            System.arraycopy(mBluetoothBin, j * 16, samll, 0, samll.length);
            samplearr[0] = (byte) (j&0xff);
            samplearr[1] = (byte) (j >> 8);
            System.arraycopy(samll, 0, samplearr, 2, samll.length);
            int curCrc16 = CRC.calc_crc16(samplearr, 2 + samll.length);
            samplearr[2 + samll.length] = (byte) ((curCrc16)&0xff);
            samplearr[2 + samll.length + 1] = (byte) (curCrc16 >>8);
            Arrays.fill(samll, (byte) 0);
            if(!service.writeOtaData(device.getBleAddress(), samplearr, false)){
               return false;
            }
            mHandler.obtainMessage(OTA_UPDATING, mBluetoothNum+j, 0, mIndex).sendToTarget();
        }
        return true;
    }

    /**
     * Each frame is -91, a length byte, -120, up to 16 data bytes, and an addsum byte; e.g. the
     * last block of a 100-byte image has 4 data bytes, so the frame and its length byte are both
     * 8.
     */
    private boolean MCUUpdataProcess(BleDevice device, Ble ble, byte[] bs) {
        boolean flag=true;
        int i = (bs.length % 16 == 0) ? (bs.length / 16) : (bs.length / 16 + 1);
        for(short j = 0; j <i; j++){
            int len=(i-j)>1?16:(bs.length-j*16);
            byte [] datas = new byte[3 + len];
            datas[0]=-91;
            datas[1]=(byte) (datas.length+1);
            datas[2]=-120;
            System.arraycopy(bs,j*16,datas,3,datas.length - 3);
            byte []datasum=addsum(datas);
            if(!ble.getBleService().sendData(device.getBleAddress(),datasum)){
                flag=false;
                break;
            }
            mHandler.obtainMessage(OTA_UPDATING, j , 0, mIndex).sendToTarget();
        }
        // The query command is sent only after every frame succeeded, and its result becomes the
        // return value.
        return flag?ble.getBleService().sendData(device.getBleAddress(),CommandBytes.cmdQuery):flag;
    }
    /**
     * Appends the low 8 bits of the unsigned byte sum; e.g. {0xA5, 0x14, 0x88} sums to 321 =
     * 0x141, giving 0x41.
     */
    public static byte[] addsum(byte[] datas){
        byte[] data= new byte[datas.length+1];
        System.arraycopy(datas,0,data,0,datas.length);
        int sum = 0;
        for (byte b : datas) {
            sum += (b & 0xff);
        }
        data[datas.length] = (byte) ((sum) & 0xff);
        return data;
    }

    private void fill(byte[] bytes, int j, int length) {
        int count = j + length;
        for (int i = j; i < count; i++) {
            bytes[i] = 0;
        }
    }

    /**
     * Interrupts only the thread started by otaStart; the startNewUpdata executor job is not
     * touched.
     */
    public void otaStop() {
        if(mUpdateThread!=null){
            mUpdateThread.interrupt();
        }
    }

    /**
     * Called when the device rejects the MCU image; wakes the executor thread, which then skips
     * the Bluetooth stage.
     */
    public void newbkmcufailed(){
        synchronized (this) {
            newbkmcu=false;
            answered=true;
            notify();
        }
    }
    /**
     * Called when the device accepts the MCU image; wakes the executor thread so the Bluetooth
     * stage runs.
     */
    public void newbkmcusuccessed(){
        synchronized (this) {
            newbkmcu=true;
            answered=true;
            notify();
        }
    }
    class OtaUpdateRunnable implements Runnable {
        int packagelen;
        public OtaUpdateRunnable(int packagelen) {
            this.packagelen=packagelen;
        }

        @Override
        public void run() {
            OtaStart=true;
            otaUpdateProcess();
            OtaStart=false;
        }

        private void otaUpdateProcess() {
            mHandler.obtainMessage(OTA_BEFORE, packagelen,0, mIndex).sendToTarget();
            byte[] samll = new byte[16];
            byte[] samplearr = new byte[20];
            for(short j = 0; j <packagelen; j++) {
                System.arraycopy(mBluetoothBin, j * 16, samll, 0, samll.length);
                samplearr[0] = (byte) (j&0xff);
                samplearr[1] = (byte) (j >> 8);
                System.arraycopy(samll, 0, samplearr, 2, samll.length);
                int curCrc16 = CRC.calc_crc16(samplearr, 2 + samll.length);
                samplearr[2 + samll.length] = (byte) ((curCrc16)&0xff);
                samplearr[2 + samll.length + 1] = (byte) (curCrc16 >>8);
                Arrays.fill(samll, (byte) 0);
                // sendOta returns only after a successful write or once the connection flag is
                // false, which the next check reports as failure.
                sendOta(samplearr,j);
                if(!AppState.bleConnected){
                    mHandler.obtainMessage(OTA_FAIL, mIndex).sendToTarget();
                    return;
                }
            }
            mHandler.obtainMessage(OTA_OVER, mIndex).sendToTarget();
        }

        /**
         * Retries by calling itself until a write succeeds or AppState.bleConnected is false;
         * progress is reported only on success.
         */
        private void sendOta(byte[] samplearr, short j) {
            if(mBleManager.getBleService().writeOtaData(mBleDevice.getBleAddress(), samplearr, false)){
                mHandler.obtainMessage(OTA_UPDATING, j, 0, mIndex).sendToTarget();
            }else {
                if(!AppState.bleConnected){
                    return;
                }
                sendOta(samplearr,j);
            }
        }

    }
    /**
     * Returns hi and lo as an unsigned value from 0 to 65535; clearing bit 7 before the shift
     * keeps the int positive, and 0x8000 puts it back, e.g. hi 0x90 and lo 0x05 give 0x9005.
     */
    private int buildUint16(byte hi, byte lo) {
        /*最高位为1是负数，负数需变成正数，得到整数，左移8位与第二个字节组成short小端模式*/
       if((hi&0x80)==0){
           return hi<<8|lo&0xff;
       }else {
          hi=(byte)(hi&0x7f);
           return hi<<8|lo&0xff|0x8000;
       }

    }
}
