/*
 * Stateful node filter that accepts at most one link whose class is "ringtone" and at most one
 * span whose class is "length", ignoring case. A separate flag records each match, so after the
 * first of a kind is found, later candidates of that kind are rejected. The flags are only set in
 * the constructor and are never reset, so each page needs a fresh instance.
 */
package com.l9i.rtdl;

import android.os.AsyncTask;

import org.htmlparser.Node;

import org.htmlparser.Attribute;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.LinkTag;
import org.htmlparser.tags.Span;

public class RingtonePageFilter
  implements NodeFilter
{
  private static final long serialVersionUID = 1229903621308671039L;
  final AsyncTask task;
  /**
   * Set when the first ringtone link is accepted; from then on the link branch is skipped.
   */
  protected boolean isDlLinkFound;
  protected boolean isLengthSpanFound;

  public RingtonePageFilter(AsyncTask task)
  {
    this.task = task;
    this.isDlLinkFound = false;
    this.isLengthSpanFound = false;
  }

  // Accepts only the first matching download link and the first matching length span.
  @Override
  public boolean accept(Node node)
  {
    // Testing the flag before the type check means that, once the link has been found, no further
    // attribute lookups are made for links.
    if ((!this.isDlLinkFound) && (node instanceof LinkTag))
    {
      String str = null;
      Attribute localAttribute = ((LinkTag)node).getAttributeEx("class");
      if (localAttribute != null)
        str = localAttribute.getValue();
      if ((str != null) && (str.toLowerCase().equals("ringtone")))
      {
        this.isDlLinkFound = true;
        return true;
      }
    }
    if ((!this.isLengthSpanFound) && (node instanceof Span))
    {
      String str = null;
      Attribute localAttribute = ((Span)node).getAttributeEx("class");
      if (localAttribute != null)
        str = localAttribute.getValue();
      if ((str != null) && (str.toLowerCase().equals("length")))
      {
        this.isLengthSpanFound = true;
        return true;
      }
    }
    return false;
  }
}
