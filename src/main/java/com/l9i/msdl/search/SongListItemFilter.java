/*
 * Node filter that accepts list-item bullets whose class attribute is exactly "songName", "songer"
 * or "rq", so one pass collects all three kinds of item together.
 */
package com.l9i.msdl.search;

import android.os.AsyncTask;

import org.htmlparser.Node;

import org.htmlparser.Attribute;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.Bullet;

public class SongListItemFilter
  implements NodeFilter
{
  private static final long serialVersionUID = -3417534922183073597L;
  final AsyncTask task;

  public SongListItemFilter(AsyncTask task)
  {
    this.task = task;
  }

  @Override
  public boolean accept(Node node)
  {
    if ((node instanceof Bullet))
    {
      String str = null;
      Attribute localAttribute = ((Bullet)node).getAttributeEx("class");
      if (localAttribute != null)
        str = localAttribute.getValue();
      // A class value holding several names, such as "songName bold", is compared as one whole
      // string and so is rejected.
      if ((str != null) && ((str.equals("songName")) || (str.equals("songer")) || (str.equals("rq"))))
        return true;
    }
    return false;
  }
}
