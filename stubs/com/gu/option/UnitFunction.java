// Stand-in for com.gu:option's UnitFunction (not served here): the callback the served directory chooser
// hands to Option.foreach.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
