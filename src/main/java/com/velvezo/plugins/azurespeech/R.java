package com.velvezo.plugins.azurespeech;

public final class R {
    private R() {}
}
