/*
 * Node filter that accepts table rows whose id starts with "musicmc_", rejecting every other node
 * and any row without an id.
 */
package com.l9i.msdl.search;

import android.os.AsyncTask;

import org.htmlparser.Node;

import org.htmlparser.Attribute;
import org.htmlparser.NodeFilter;
import org.htmlparser.tags.TableRow;

public class ResultRowFilter
  implements NodeFilter
{
  private static final long serialVersionUID = -8593633937824020288L;
  final AsyncTask task;

  public ResultRowFilter(AsyncTask task)
  {
    this.task = task;
  }

  @Override
  public boolean accept(Node node)
  {
    if ((node instanceof TableRow))
    {
      String str = null;
      Attribute localAttribute = ((TableRow)node).getAttributeEx("id");
      if (localAttribute != null)
        str = localAttribute.getValue();
      // The prefix test is case-sensitive, so "musicmc_1" is accepted but "MUSICMC_1" is rejected.
      if ((str != null) && (str.startsWith("musicmc_")))
        return true;
    }
    return false;
  }
}
