/*
 * Node filter that accepts only div elements whose id is exactly "songsListDiv"; all other nodes
 * are rejected.
 */
package com.l9i.msdl.search;

import android.os.AsyncTask;

import org.htmlparser.Node;

import org.htmlparser.Attribute;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.Div;

public class SongListFilter
  implements NodeFilter
{
  private static final long serialVersionUID = -5662911174702088459L;
  final AsyncTask task;

  public SongListFilter(AsyncTask task)
  {
    this.task = task;
  }

  @Override
  public boolean accept(Node node)
  {
    if ((node instanceof Div))
    {
      String str = null;
      Attribute localAttribute = ((Div)node).getAttributeEx("id");
      if (localAttribute != null)
        str = localAttribute.getValue();
      // The match is exact and case-sensitive, so "songsListDiv2" and "songslistdiv" fail; the
      // null check keeps a div without an id from throwing.
      if ((str != null) && (str.equals("songsListDiv")))
        return true;
    }
    return false;
  }
}
