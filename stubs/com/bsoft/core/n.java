// Stand-in for the maker's ad library (com.bsoft.core, not served): its callback.
package com.bsoft.core;

public interface n {
    void a();
}
