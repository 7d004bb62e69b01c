package com.xiao.nicevideoplayer;

/**
 * Stand-in for the NiceVideoPlayer widget's manager (NiceVideoPlayerManager), kept under the obfuscated name its
 * callers use: the one player that plays at a time. a() is the instance, a(p) makes p current (releasing the one
 * before), b() suspends (pauses) the current player, c() resumes it, d() releases it, e() returns it.
 */
public class d_2 {

    private static d_2 instance;
    NiceVideoPlayer current;

    private d_2() {
    }

    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    public NiceVideoPlayer e() {
        return current;
    }

    public void a(NiceVideoPlayer player) {
        if (current != player) {
            d();
            current = player;
        }
    }

    public void b() {
        if (current != null && (current.e() || current.g())) {
            current.c();
        }
    }

    public void c() {
        if (current != null && (current.f() || current.h())) {
            current.b();
        }
    }

    public void d() {
        if (current != null) {
            NiceVideoPlayer player = current;
            current = null;
            player.l();
        }
    }
}
