package com.example.spark_chain;

public final class R {

    private R() {
    }
}
