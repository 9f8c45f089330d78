package app.config.callback;

import android.content.Context;

import app.gameconfig.ConfigEntry;

/**
 * 配置写入器
 */
public interface ConfigWriter {
    /**
     * ConfigLoadRunnable.deleteConfig calls this with the entry just before removing it from its
     * list.
     */
    public abstract void loadConfig(ConfigEntry config, android.content.Context context);

    /**
     * 写入配置 (写入处理逻辑请自行实现)
     *
     * @param config              配置信息
     * @param context             安卓上下文环境
     * @param configStateListener 配置钩子回调
     * @param flags               标志位
     */
    public abstract void saveConfig(ConfigEntry config, Context context, ConfigStateListener configStateListener, int flags);
}
