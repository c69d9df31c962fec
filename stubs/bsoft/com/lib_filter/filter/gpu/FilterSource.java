// Stand-in for the maker's filter library (bsoft.com.lib_filter, not served): a list of filters to offer.
package bsoft.com.lib_filter.filter.gpu;

public interface FilterSource {
    int getCount();

    FilterItem getItem(int position);
}
