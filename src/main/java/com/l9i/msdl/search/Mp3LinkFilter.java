/*
 * Node filter that accepts anchor tags whose href value ends in ".mp3", compared without regard to
 * case; every other node, and any link without an href, is rejected.
 */
package com.l9i.msdl.search;

import android.os.AsyncTask;

import org.htmlparser.Node;

import org.htmlparser.Attribute;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.LinkTag;

public class Mp3LinkFilter
  implements NodeFilter
{
  private static final long serialVersionUID = 1229903421308141039L;
  final AsyncTask task;

  public Mp3LinkFilter(AsyncTask task)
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
      // Lowercasing first lets "SONG.MP3" match as well as "song.mp3".
      if ((str != null) && (str.toLowerCase().endsWith(".mp3")))
        return true;
    }
    return false;
  }
}
