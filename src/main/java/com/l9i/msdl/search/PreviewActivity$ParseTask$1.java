package com.l9i.msdl.search;

import android.os.AsyncTask;

import org.htmlparser.Node;

import org.htmlparser.Attribute;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.LinkTag;

public class PreviewActivity$ParseTask$1
  implements NodeFilter
{
  private static final long serialVersionUID = 1229903421308141039L;
  final AsyncTask val$task;

  public PreviewActivity$ParseTask$1(AsyncTask paramAsyncTask)
  {
    this.val$task = paramAsyncTask;
  }

  @Override
  public boolean accept(Node paramHtmlNode)
  {
    if ((paramHtmlNode instanceof LinkTag))
    {
      String str = null;
      Attribute localAttribute = ((LinkTag)paramHtmlNode).getAttributeEx("href");
      if (localAttribute != null)
        str = localAttribute.getValue();
      // Case is ignored, so "SONG.MP3" passes. A link with no href is rejected, and so is one that
      // only contains ".mp3" before a query, such as "a.mp3?x=1".
      if ((str != null) && (str.toLowerCase().endsWith(".mp3")))
        return true;
    }
    return false;
  }
}
