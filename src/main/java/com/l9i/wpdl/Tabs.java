/*
 * Names the nine tabs, LATEST through ABOUT, in a fixed order.
 */
package com.l9i.wpdl;

public enum Tabs {
  LATEST,POPULAR,RANDOM,CATEGORY,SEARCH,FAVORITE,HISTORY,SERVER,ABOUT;

}
