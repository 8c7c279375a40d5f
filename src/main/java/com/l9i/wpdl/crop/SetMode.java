package com.l9i.wpdl.crop;

/**
 * How the crop screen turns the picture into the result: cropped or whole, scrollable (twice the
 * screen width) or not, or a square contact icon.
 */
public enum SetMode {
  /**
   * The order sets ordinal(). Any code that stores or compares ordinals depends on it.
   */
  CROP_SCROLL,
  CROP_NONSCROLL,
  NONCROP_SCROLL,
  NONCROP_NONSCROLL,
  CONTACT_ICON
}
