/*
 * Stand-in for the UMeng game analytics SDK's UMGameAgent (not served by any registry here). Each
 * call is kept in MobclickAgent.EVENTS with the other UMeng stand-in calls; it sends nothing.
 */
package com.umeng.analytics.game;

import android.content.Context;

import static com.umeng.analytics.MobclickAgent.record;

public class UMGameAgent {
    public static void init(Context context) { record("game.init"); }

    public static void pay(double cash, double coin, int source) { record("pay " + cash + " " + coin + " " + source); }

    public static void pay(double cash, String item, int amount, double price, int source) {
        record("pay " + cash + " " + item + " " + amount + " " + price + " " + source);
    }

    public static void buy(String item, int amount, double price) { record("buy " + item + " " + amount + " " + price); }

    public static void use(String item, int amount, double price) { record("use " + item + " " + amount + " " + price); }

    public static void bonus(double coin, int source) { record("bonus " + coin + " " + source); }

    public static void bonus(String item, int amount, double price, int source) {
        record("bonus " + item + " " + amount + " " + price + " " + source);
    }

    public static void startLevel(String level) { record("startLevel " + level); }

    public static void finishLevel(String level) { record("finishLevel " + level); }

    public static void failLevel(String level) { record("failLevel " + level); }

    public static void setPlayerLevel(int level) { record("setPlayerLevel " + level); }
}
