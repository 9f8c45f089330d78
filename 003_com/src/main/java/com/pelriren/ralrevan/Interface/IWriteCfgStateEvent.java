/*
 * Reports whether writing a config succeeded, with the key name the result concerns.
 */
package com.pelriren.ralrevan.Interface;

/**
 * 写入配置文件状态接口
 */
public interface IWriteCfgStateEvent {
    void WriteConfigState(boolean retState, String keyName);
}
