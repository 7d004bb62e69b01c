package com.xiao.nicevideoplayer;

/**
 * Stand-in for the NiceVideoPlayer widget's player interface (INiceVideoPlayer), kept under the
 * obfuscated name its callers use. a() starts, b() restarts, c() pauses; d() is idle, e() is
 * playing, f() is paused, g() is buffering-playing, h() is buffering-paused.
 */
public interface a_2 {

    void a();

    void b();

    void c();

    boolean d();

    boolean e();

    boolean f();

    boolean g();

    boolean h();
}
