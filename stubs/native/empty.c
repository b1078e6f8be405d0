/*
 * Stand-in for libc++_shared.so and libpaddle_light_api_shared.so, the NDK C++ runtime and the
 * Paddle Lite library that ship only for Android phones. NativeBridge loads them before
 * ppocr_native; this stand-in (ppocr_native.c) needs neither, so both are empty libraries that
 * keep the given load order.
 */
