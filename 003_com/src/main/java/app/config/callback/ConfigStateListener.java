package app.config.callback;

import app.gameconfig.ConfigEntry;
import app.gameconfig.SlotConfig;

/**
 * 配置写入钩子回调
 */
public interface ConfigStateListener {

    /**
     * 写入数据
     */
    public void onDataWritten(byte[] data, ConfigEntry configEntry, String conifgName, int flag);

    /**
     * 设置按钮回调事件
     */
    public void setCallback(SlotConfig keyboardBtnBean);

    /**
     * 控制器通知日志
     */
    public void onNotify(String msg);

    /**
     * 超时
     */
    public void onTimeout();

    /**
     * 打开控制器
     */
    public void onConnected();

    /**
     * 断开控制器
     */
    public void onDisconnected();


    /**
     * 写入配置文件
     */
    public void WriteConfigState(boolean success, String fileName);
}
