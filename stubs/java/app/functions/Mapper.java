// Stand-in for the bug-report/survey SDK's mapping function, known only under the renamed package app.functions.
package app.functions;

public interface Mapper<T, R> {
    R apply(T t);
}
