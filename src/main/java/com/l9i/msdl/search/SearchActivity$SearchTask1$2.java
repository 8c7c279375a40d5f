package com.l9i.msdl.search;

import android.os.AsyncTask;

import org.htmlparser.Node;

import org.htmlparser.Attribute;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.TableRow;

public class SearchActivity$SearchTask1$2
  implements NodeFilter
{
  private static final long serialVersionUID = -8593633937824020288L;
  final AsyncTask val$task;

  public SearchActivity$SearchTask1$2(AsyncTask paramAsyncTask)
  {
    this.val$task = paramAsyncTask;
  }

  @Override
  public boolean accept(Node paramHtmlNode)
  {
    if ((paramHtmlNode instanceof TableRow))
    {
      String str = null;
      Attribute localAttribute = ((TableRow)paramHtmlNode).getAttributeEx("id");
      if (localAttribute != null)
        str = localAttribute.getValue();
      // Only table rows whose id begins with "musicmc_" pass. The prefix check is case-sensitive,
      // and rows without an id are rejected.
      if ((str != null) && (str.startsWith("musicmc_")))
        return true;
    }
    return false;
  }
}
