package com.jieli.jl_bt_ota;

public final class R {
    private R() {
    }
}
