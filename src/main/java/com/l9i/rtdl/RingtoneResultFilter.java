/*
 * Node filter that accepts two kinds of node in one pass: links whose href starts with
 * "/ringtone", and spans whose class is exactly "title", "category" or "tags". It keeps no state,
 * so every matching node is accepted, not just the first.
 */
package com.l9i.rtdl;

import android.os.AsyncTask;

import org.htmlparser.Node;

import org.htmlparser.Attribute;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.Span;

public class RingtoneResultFilter
  implements NodeFilter
{
  private static final long serialVersionUID = -5662911174702088459L;
  final AsyncTask task;

  public RingtoneResultFilter(AsyncTask task)
  {
    this.task = task;
  }

  @Override
  public boolean accept(Node node)
  {
    if ((node instanceof LinkTag))
    {
      String str = null;
      Attribute localAttribute = ((LinkTag)node).getAttributeEx("href");
      if (localAttribute != null)
        str = localAttribute.getValue();
      // Only site-relative hrefs match; an absolute URL that begins with a scheme fails this
      // prefix test even if its path is the same.
      if ((str != null) && (str.startsWith("/ringtone")))
        return true;
    }
    if ((node instanceof Span))
    {
      String str = null;
      Attribute localAttribute = ((Span)node).getAttributeEx("class");
      if (localAttribute != null)
        str = localAttribute.getValue();
      // These comparisons are case-sensitive, unlike the lowercased checks in the page filter.
      if ((str != null) && ((str.equals("title")) || (str.equals("category")) || (str.equals("tags"))))
        return true;
    }
    return false;
  }
}
