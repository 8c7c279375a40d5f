/*
 * Node filter that accepts div elements whose id attribute begins with "5"; nodes of other types
 * and divs without an id are rejected.
 */
package com.l9i.msdl.search;

import android.os.AsyncTask;

import org.htmlparser.Node;

import org.htmlparser.Attribute;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.Div;

public class ResultDivFilter
  implements NodeFilter
{
  private static final long serialVersionUID = 2813783334639975381L;
  final AsyncTask task;

  public ResultDivFilter(AsyncTask task)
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
      // This is a prefix test, so ids "5" and "5abc" both match while "15" does not.
      if ((str != null) && (str.startsWith("5")))
        return true;
    }
    return false;
  }
}
