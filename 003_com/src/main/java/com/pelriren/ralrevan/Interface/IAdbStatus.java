/*
 * Two callbacks: one while activation is under way, one when it has succeeded.
 */
package com.pelriren.ralrevan.Interface;

public interface IAdbStatus {
    void activing();
    void active_successed();
}
