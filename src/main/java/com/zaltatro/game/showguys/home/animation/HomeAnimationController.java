package com.zaltatro.game.showguys.home.animation;

import java.util.ArrayList;

/**
 * Starts and stops the video animations of the home page: every HomeHolder registered in
 * HomeHolderRegistry.
 */
public class HomeAnimationController {
    private static HomeAnimationController instance;

    public static HomeAnimationController getInstance() {
        if (instance == null) {
            instance = new HomeAnimationController();
        }
        return instance;
    }

    public void start() {
        ArrayList<HomeHolder> holders = HomeHolderRegistry.getInstance().getHolders();
        if (holders != null) {
            for (HomeHolder holder : holders) {
                holder.resume();
            }
        }
    }

    /**
     * HomeHolder.start pauses its player (HomeHolder.pause stops and resets it).
     */
    public void stop() {
        ArrayList<HomeHolder> holders = HomeHolderRegistry.getInstance().getHolders();
        if (holders != null) {
            for (HomeHolder holder : holders) {
                holder.start();
            }
        }
    }
}
