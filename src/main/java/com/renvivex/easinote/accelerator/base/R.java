package com.renvivex.easinote.accelerator.base;

public final class R {
    private R() {}
}
