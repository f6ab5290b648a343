/*
 * Holds a set of named RGB colors and a fixed list of them that is given once to JCStyle as its
 * default colors. initChartDefaults can be called from any number of places; only the first call
 * installs the list. The named constants come before the list, so the list picks up constructed
 * colors when the class is initialized.
 */
package com.brinoro.gui.chart;

import com.klg.jclass.chart.JCStyle;

import java.awt.Color;

class ChartUtil {

  /**
   * Read and written only while the lock on defaultColors is held, so the lock alone makes a
   * change visible to every thread. It is never set back to false.
   */
  private static boolean defaultColorsInitialized = false;

  /*
   *  Initialize the JCChart customizable default settings.
   */
  static void initChartDefaults() {
    // The lock is the static defaultColors array. The method cannot run before class
    // initialization is done, so the array is never null here. Example: two charts built at the
    // same time both reach this block, but only one of them calls JCStyle and the other finds the
    // flag already true.
    synchronized (defaultColors) {
      if (!defaultColorsInitialized) {
        // Passes the same array object each time, so any later change to its entries would reach
        // JCStyle as well.
        JCStyle.setDefaultColors(defaultColors);
        defaultColorsInitialized = true;
      }
    }
  }

  /**
   * Each color is given as red, green, blue, each from 0 to 255, and is fully opaque because the
   * three-argument constructor sets alpha to 255. Example: SNOW is 255, 250, 250.
   */
  static final Color SNOW = new Color(255, 250, 250);
  static final Color GHOST_WHITE = new Color(248, 248, 255);
  static final Color WHITE_SMOKE = new Color(245, 245, 245);
  static final Color GAINSBORO = new Color(220, 220, 220);
  static final Color FLORAL_WHITE = new Color(255, 250, 240);
  static final Color OLD_LACE = new Color(253, 245, 230);
  static final Color LINEN = new Color(250, 240, 230);
  static final Color ANTIQUE_WHITE = new Color(250, 235, 215);
  static final Color PAPAYA_WHIP = new Color(255, 239, 213);
  static final Color BLANCHED_ALMOND = new Color(255, 235, 205);
  static final Color BISQUE = new Color(255, 228, 196);
  static final Color PEACH_PUFF = new Color(255, 218, 185);
  static final Color NAVAJO_WHITE = new Color(255, 222, 173);
  static final Color MOCCASIN = new Color(255, 228, 181);
  static final Color CORNSILK = new Color(255, 248, 220);
  static final Color IVORY = new Color(255, 255, 240);
  static final Color LEMON_CHIFFON = new Color(255, 250, 205);
  static final Color SEASHELL = new Color(255, 245, 238);
  static final Color HONEYDEW = new Color(240, 255, 240);
  static final Color MINT_CREAM = new Color(245, 255, 250);
  static final Color AZURE = new Color(240, 255, 255);
  static final Color ALICE_BLUE = new Color(240, 248, 255);
  static final Color LAVENDER = new Color(230, 230, 250);
  static final Color LAVENDER_BLUSH = new Color(255, 240, 245);
  static final Color MISTY_ROSE = new Color(255, 228, 225);
  static final Color WHITE = new Color(255, 255, 255);
  static final Color BLACK = new Color(0, 0, 0);
  static final Color MIDNIGHT_BLUE = new Color(25, 25, 112);
  static final Color NAVY_BLUE = new Color(0, 0, 128);
  static final Color CORNFLOWER_BLUE = new Color(100, 149, 237);
  static final Color DARK_SLATE_BLUE = new Color(72, 61, 139);
  static final Color SLATE_BLUE = new Color(106, 90, 205);
  static final Color MEDIUM_BLUE = new Color(0, 0, 205);
  static final Color ROYAL_BLUE = new Color(65, 105, 225);
  static final Color BLUE = new Color(0, 0, 255);
  static final Color DODGER_BLUE = new Color(30, 144, 255);
  static final Color DEEP_SKY__BLUE = new Color(0, 191, 255);
  static final Color SKY_BLUE = new Color(135, 206, 235);
  static final Color LIGHT_SKY_BLUE = new Color(135, 206, 250);
  static final Color STEEL_BLUE = new Color(70, 130, 180);
  static final Color LIGHT_BLUE = new Color(176, 196, 222);
  static final Color POWDER_BLUE = new Color(176, 224, 230);
  static final Color PALE_TURQUOISE = new Color(175, 238, 238);
  static final Color DARK_TURQUOISE = new Color(0, 206, 209);
  static final Color MEDIUM_TURQUOISE = new Color(72, 209, 204);
  static final Color TURQUOISE = new Color(64, 224, 208);
  static final Color CYAN = new Color(0, 255, 255);
  static final Color LIGHT_CYAN = new Color(224, 255, 255);
  static final Color CADET_BLUE = new Color(95, 158, 160);
  static final Color AQUAMARINE = new Color(127, 255, 212);
  static final Color DARK_GREEN = new Color(0, 100, 0);
  static final Color OLIVE_GREEN = new Color(85, 107, 47);
  static final Color SEA_GREEN = new Color(32, 178, 170);
  static final Color GREEN = new Color(0, 255, 0);
  static final Color CHARTREUSE = new Color(127, 255, 0);
  static final Color LIME_GREEN = new Color(50, 205, 50);
  static final Color DARK_KHAKI = new Color(189, 183, 107);
  static final Color KHAKI = new Color(240, 230, 140);
  static final Color LIGHT_YELLOW = new Color(255, 255, 224);
  static final Color YELLOW = new Color(255, 255, 0);
  static final Color GOLD = new Color(255, 215, 0);
  static final Color GOLDENROD = new Color(218, 165, 32);
  static final Color DARK_GOLDENROD = new Color(184, 134, 11);
  static final Color ROSY_BROWN = new Color(188, 143, 143);
  static final Color INDIAN_RED = new Color(205, 92, 92);
  static final Color SIENNA = new Color(160, 82, 45);
  static final Color PERU = new Color(205, 133, 63);
  static final Color BURLYWOOD = new Color(222, 184, 135);
  static final Color BEIGE = new Color(245, 245, 220);
  static final Color WHEAT = new Color(245, 222, 179);
  static final Color SANDYBROWN = new Color(244, 164, 96);
  static final Color TAN = new Color(210, 180, 140);
  static final Color CHOCOLATE = new Color(210, 105, 30);
  static final Color BROWN = new Color(165, 42, 42);
  static final Color SALMON = new Color(250, 128, 114);
  static final Color ORANGE = new Color(255, 165, 0);
  static final Color DARK_ORANGE = new Color(255, 140, 0);
  static final Color CORAL = new Color(255, 127, 80);
  static final Color LIGHT_CORAL = new Color(240, 128, 128);
  static final Color TOMATO = new Color(255, 99, 71);
  static final Color ORANGE_RED = new Color(255, 69, 0);
  static final Color RED = new Color(255, 0, 0);
  static final Color HOT_PINK = new Color(255, 105, 180);
  static final Color PINK = new Color(255, 192, 203);
  static final Color PALE_VIOLET_RED = new Color(219, 112, 147);
  static final Color MAROON = new Color(176, 48, 96);
  static final Color VIOLET_RED = new Color(208, 32, 144);
  static final Color MAGENTA = new Color(255, 0, 255);
  static final Color VIOLET = new Color(238, 130, 238);
  static final Color PLUM = new Color(221, 160, 221);
  static final Color ORCHID = new Color(218, 112, 214);
  static final Color DARK_VIOLET = new Color(148, 0, 211);
  static final Color BLUE_VIOLET = new Color(138, 43, 226);
  static final Color PURPLE = new Color(160, 32, 240);
  static final Color MEDIUM_PURPLE = new Color(147, 112, 219);
  static final Color THISTLE = new Color(216, 191, 216);
  /**
   * Static fields are set up in the order they appear. Declaring this array after all the
   * constants means each entry refers to a color that already exists. If it were moved above them,
   * its entries would be null when JCStyle receives it. The list holds 39 entries in the order
   * given here.
   */
  private static final Color[] defaultColors = {
    BLUE, RED, ORANGE, MAGENTA, GREEN, CYAN, BLACK, PINK,
    AQUAMARINE, BEIGE, DARK_TURQUOISE, NAVY_BLUE, ROSY_BROWN, BLANCHED_ALMOND,
    SANDYBROWN, DARK_GREEN, DARK_ORANGE, MEDIUM_PURPLE, ALICE_BLUE,
    DODGER_BLUE, DARK_TURQUOISE, THISTLE, PLUM, HOT_PINK, TOMATO,
    BISQUE, MIDNIGHT_BLUE, DARK_GOLDENROD, SEA_GREEN, BURLYWOOD, VIOLET,
    PALE_VIOLET_RED, SALMON, PURPLE, OLIVE_GREEN, ALICE_BLUE,
    CHOCOLATE, LIGHT_YELLOW, LAVENDER_BLUSH
  };
}
