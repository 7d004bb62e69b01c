package com.zaltatro.game.showguys.home.animation;

import java.util.ArrayList;

/**
 * Pauses and resumes the home page's video holders (those in HomeHolderRegistry) when the home tab is left and
 * shown again.
 */
public class HomeAnimationController {

    private static HomeAnimationController instance;

    private HomeAnimationController() {
    }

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

    public void stop() {
        ArrayList<HomeHolder> holders = HomeHolderRegistry.getInstance().getHolders();
        if (holders != null) {
            for (HomeHolder holder : holders) {
                holder.pause();
            }
        }
    }
}
