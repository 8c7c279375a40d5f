package com.l9i.msdl.search;

import android.os.AsyncTask;

import org.htmlparser.Node;

import org.htmlparser.Attribute;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.Div;

public class SearchActivity$SearchTask1$3
  implements NodeFilter
{
  private static final long serialVersionUID = -5662911174702088459L;
  final AsyncTask val$task;

  public SearchActivity$SearchTask1$3(AsyncTask paramAsyncTask)
  {
    this.val$task = paramAsyncTask;
  }

  @Override
  public boolean accept(Node paramHtmlNode)
  {
    if ((paramHtmlNode instanceof Div))
    {
      String str = null;
      Attribute localAttribute = ((Div)paramHtmlNode).getAttributeEx("id");
      if (localAttribute != null)
        str = localAttribute.getValue();
      // The id must equal "songsListDiv" exactly, with case counted. Any other element type, or a
      // div with no id, returns false.
      if ((str != null) && (str.equals("songsListDiv")))
        return true;
    }
    return false;
  }
}
