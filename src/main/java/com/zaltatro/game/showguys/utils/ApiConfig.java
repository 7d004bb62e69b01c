package com.zaltatro.game.showguys.utils;

/**
 * Api 接口管理类
 */
public class ApiConfig {

    /**
     * 接口根地址
     */
    public static String BASE_URL = System.getProperty("showguys.api.baseUrl", "https://api.app.example/v1/");

}
