package app.config.callback;

/**
 * 控制器协议回调接口
 */
public interface ProtocolCallback {
    /**
     * Each comment below a declaration describes the method above it. All methods are abstract, so
     * an implementer must define every one.
     */
    public void onSetParams(int keyid, int keyvalue, int eventid); //设置参数

    public void onStart();
    //启动宏

    public void onStop();
    //停止宏

    public void onReset();
    //重置

    public void onConnect();
    //连接到控制器

    public void onDisconnect();
    //断开控制器连接

    public void onPause();
    //暂停

    public void onResume();
    //继续


    public void onNotifyText(short target, String text);
    //控制器发送过来的通知 （text， type）

    public void onNotifyCode(int code);
    //控制器发送过来的状态通知

    public void onClear();
    //清空、初始化

    public void onBegin();
    //开始宏录制

    public void onMessage(String message);
    //控制器发送过来的信息

    public void onReportShort(short code, String bytes);
    //控制器上报过来的短数据

    public void onFinish();
    //宏录制完毕

    public void onCancel();
    //取消宏录制

    public void onError(short code, String message);
    //发生异常通知

    public void onRetry();
    //重新宏录制

    public void onSkip();
    //跳过

    public void onInit();
    //初始化

    public void onUpdate();
    //修改

    public void onEvent(int event, String target);
    //事件通知

}
