/*
 * Keeps one shared list of HomeHolder instances. register appends (duplicates allowed) and creates
 * the list on first use, unregister removes one matching entry, and getHolders returns the live
 * list, which is null until the first register.
 */
package com.zaltatro.game.showguys.home.animation;

import java.util.ArrayList;

public class HomeHolderRegistry {

    private static HomeHolderRegistry instance;

    ArrayList<HomeHolder> holders;


    private HomeHolderRegistry() {

    }

    public static HomeHolderRegistry getInstance() {
        if (instance == null) {
            instance = new HomeHolderRegistry();
        }
        return instance;
    }

    public void register(HomeHolder playerHolder) {
        if (holders == null) {
            holders = new ArrayList<HomeHolder>();
        }
        holders.add(playerHolder);
    }

    public void unregister(HomeHolder playerHolder) {
        if (holders != null && holders.size() > 0) {
            holders.remove(playerHolder);
        }
    }


    public ArrayList<HomeHolder> getHolders() {
        return holders;
    }
}
