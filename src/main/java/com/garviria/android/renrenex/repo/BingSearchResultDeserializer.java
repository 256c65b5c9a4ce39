/*
 * Turns a two-element JSON array into a SearchResult. Element 0 is read as the query string, and
 * element 1 as an array whose entries are each read as an image URL string, kept in array order.
 */
package com.garviria.android.renrenex.repo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class BingSearchResultDeserializer implements f.i.e.k_2<SearchResult> {

  public BingSearchResultDeserializer() {}

  @Override
  public SearchResult deserialize(f.i.e.l_2 json, Type typeOfT, f.i.e.j_2 context) {
    k.g0.d.j_2.g(json, "json");
    k.g0.d.j_2.g(typeOfT, "typeOfT");
    k.g0.d.j_2.g(context, "context");
    f.i.e.i_2 jsonArray = json.h();

    f.i.e.l_2 element = jsonArray.w(0);
    k.g0.d.j_2.c(element, "jsonArr[0]");
    String query = element.m();

    // Entries after index 1 are never read.
    element = jsonArray.w(1);
    k.g0.d.j_2.c(element, "jsonArr[1]");
    Iterable results = element.h();
    k.g0.d.j_2.c(results, "jsonArr[1].asJsonArray");

    Collection urls = new ArrayList(k.a0.l_2.n(results, 10));
    Iterator iterator = results.iterator();

    while(iterator.hasNext()) {
      f.i.e.l_2 result = (f.i.e.l_2)iterator.next();
      // An empty inner array yields a SearchResult with an empty URL list.
      String imageUrl = result.m();
      urls.add(imageUrl);
    }

    k.g0.d.j_2.c(query, "query");
    return new SearchResult(query, (List)urls);
  }
}
