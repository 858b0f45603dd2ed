// Stand-in for the bug-report/survey SDK's filter (com.instabug.library:instabug is not served here): returns the
// value kept, or null when it is dropped.
package com.instabug.library.util.filters;

public interface Filter<T> {
    T apply(T t);
}
